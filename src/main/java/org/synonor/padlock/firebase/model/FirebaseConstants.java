/*
 * Holds the shared string keys and codes used with the Firebase database and with request
 * messages: root paths, child node names, message keys and the short values written under those
 * keys. Both savers and the deleter build entry-change requests from the MSG_VALUE_CHANGE_* codes
 * here. Changing a value therefore changes what gets written, and every reader of that data must
 * use the same value.
 */
package org.synonor.padlock.firebase.model;

public class FirebaseConstants {	
	/**
	 * Top-level database paths; AttachmentService, for one, works under ROOT_ATTACHMENTS.
	 */
	public static final String ROOT_USERS = "users";
	public static final String ROOT_SEALS = "seals";
	public static final String ROOT_DELETED_SEALS = "deletedseals";
	public static final String ROOT_ATTACHMENTS = "attachments";
	public static final String ROOT_PAYMENTS = "payments";
	public static final String ROOT_REMINDERS = "reminders";
	public static final String ROOT_REMINDERCRON = "remindercron";
	public static final String ROOT_REQUESTS = "requests";
	public static final String ROOT_PENDING_UPLOADS = "pendinguploads";
	public static final String ROOT_FAILURES = "failures";
	public static final String ROOT_MOCKS = "mocks";
	public static final String ROOT_GEOFIRE = "geofire";

	public static final String NODE_DEVICES = "devices";
	public static final String NODE_TOKEN = "token";
	
	public static final String NODE_STATE = "state";
	public static final String NODE_LOGIN = "login";
	public static final String NODE_HEADER = "header";
	public static final String NODE_OWNER = "owner";
	public static final String NODE_WORLD = "world";
	
	public static final String NODE_ENTRIES = "entries";
	
	public static final String NODE_HOST = "host";
	public static final String NODE_PADLOCK = "padlock";
	public static final String NODE_PAYMENT = "payment";
	/**
	 * Holds the same value as NODE_PADLOCK but is named as a product SKU rather than a node.
	 */
	public static final String SKU_PADLOCK = "padlock";
	/**
	 * The static test product id that Google Play Billing always answers as purchased.
	 */
	public static final String SKU_TEST_PURCHASED = "android.test.purchased";
	
	public static final String NODE_GOOD = "good";
	public static final String NODE_BAD = "bad";
	public static final String NODE_PROCESSING = "processing";
	
	public static final int DAYS_TO_LIVE = 14;
	
	/**
	 * Key for a message's type code; the MSG_TYPE_* constants below are named as its values.
	 */
	public static final String MSG_KEY_TYPE = "msgType";
	
	public static final String MSG_KEY_CHALLENGE = "challenge";

	public static final String MSG_TYPE_ATTACHMENT_HEADER_CHANGE = "had";
	public static final String MSG_TYPE_ATTACHMENT_ENTRY_CHANGE = "ent";
	public static final String MSG_TYPE_DUMMY = "dum";
	public static final String MSG_TYPE_CREATE_SEAL = "csl";
	public static final String MSG_TYPE_REMINER = "rem";
	
	public static final String MSG_KEY_SEAL_ID = "sealId";
	
	public static final String MSG_KEY_PERMISSION_CHANGE = "permChange";
	public static final String MSG_KEY_TEXT_CHANGE = "txtChange";
	public static final String MSG_KEY_IMAGE_CHANGE = "imgChange";
	
	/**
	 * Change codes for the permChange, txtChange and imgChange keys; the savers write ADD for a
	 * new entry and MODIFY for changed permissions, the deleter writes REMOVE, and NONE marks no
	 * change.
	 */
	public static final String MSG_VALUE_CHANGE_ADD = "a";
	public static final String MSG_VALUE_CHANGE_MODIFY = "m";
	public static final String MSG_VALUE_CHANGE_REMOVE = "r";
	public static final String MSG_VALUE_CHANGE_NONE = "n";
	
	/**
	 * Permission codes named after the owner and world parts of an attachment.
	 */
	public static final String MSG_VALUE_PERMISSION_OWNER = "o";
	public static final String MSG_VALUE_PERMISSION_WORLD = "w";
	
	public static final String MSG_KEY_PERMISSION = "permission";
	public static final String MSG_KEY_ENTRY_ID = "entryId";
	
	public static final String MSG_KEY_REMINDER_NUMBER = "remNum";
	public static final String MSG_KEY_NEW_TEXT = "newText";
	
	public static final int NOTIFY_HOUR = 17;
	public static final int MAX_MSG_TEXT_LENGTH = 200;

}
