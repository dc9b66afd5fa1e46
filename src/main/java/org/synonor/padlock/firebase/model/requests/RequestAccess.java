/*
 * Wraps a RequestBean that describes one request and exposes its fields through setters and
 * getters that write straight into the bean. The serviceId picks the kind of request from the
 * SERVICE_ID constants. The other fields (device, user, seal, purchase data, signature and the
 * change fields) are strings passed in and out unchanged. getBean hands back the same instance, so
 * edits made after it is fetched still show in it.
 */
package org.synonor.padlock.firebase.model.requests;

import java.io.Serializable;

public class RequestAccess implements Serializable {
    /**
     * Values for serviceId; the code here only stores them and gives them no further meaning.
     */
    public static final int SERVICE_ID_HEALTH_CHECK = 1;
    public static final int SERVICE_ID_SEAL_CREATED = 2;
    public static final int SERVICE_ID_PURCHASE_SEAL = 3;
    public static final int SERVICE_ID_HEADER_CHANGE = 4;
    public static final int SERVICE_ID_ENTRY_CHANGE = 5;

	private final RequestBean fBean;

	public RequestAccess() {
	    this(null);
	}

	public RequestBean getBean() {
	    return fBean;
	}

	public RequestAccess(RequestBean bean) {
	    // A null argument gets an empty bean, so fBean is never null and no accessor needs a null
	    // check.
	    if (bean == null) {
	        fBean = new RequestBean();
	    } else {
	        fBean = bean;
	    }
	}

	public void setServiceId(int aServiceId) {
	    fBean.serviceId = aServiceId;
	}

	public int getServiceId() {
	    return fBean.serviceId;
	}

	public void setProcessing(boolean aProcessing) {
	    fBean.processing = aProcessing;
	}

	/**
	 * Challenge is a boxed Integer, so it can be null when unset; assigning the result to an int
	 * would then throw a NullPointerException.
	 */
	public Integer getChallenge() {
	    return fBean.challenge;
	}

	public void setChallenge(Integer aChallenge) {
	    fBean.challenge = aChallenge;
	}

	public void setDeviceId(String aDeviceId) {
	    fBean.deviceId = aDeviceId;
	}

	public String getDeviceId() {
	    return fBean.deviceId;
	}

	public String getUserId() {
	    return fBean.userId;
	}

	public void setUserId(String aValue) {
	    fBean.userId = aValue;
	}

	public void setSealId(String aSealId) {
	    fBean.sealId = aSealId;
	}

	public String getSealId() {
	    return fBean.sealId;
	}

	public void setPurchaseData(String aPurchaseData) {
	    fBean.purchaseData = aPurchaseData;
	}

	public String getPurchaseData() {
	    return fBean.purchaseData;
	}

	public void setSignature(String aValue) {
	    fBean.signature = aValue;
	}

	public String getSignature() {
	    return fBean.signature;
	}

	public String getExcludeUserId() {
	    return fBean.excludeUserId;
	}

	public void setExcludeUserId(String aValue) {
	    fBean.excludeUserId = aValue;
	}

	public String getImageChange() {
	    return fBean.imageChange;
	}

	public void setImageChange(String aValue) {
	    fBean.imageChange = aValue;
	}

	public String getTextChange() {
	    return fBean.textChange;
	}

	public void setTextChange(String aValue) {
	    fBean.textChange = aValue;
	}

	public String getEntryId() {
	    return fBean.entryId;
	}

	public void setEntryId(String aValue) {
	    fBean.entryId = aValue;
	}

	public String getPermissionChange() {
	    return fBean.permissionChange;
	}

	public void setPermissionChange(String aValue) {
	    fBean.permissionChange = aValue;
	}

	public String getPermission() {
	    return fBean.permission;
	}

	public void setPermission(String aValue) {
	    fBean.permission = aValue;
	}
}
