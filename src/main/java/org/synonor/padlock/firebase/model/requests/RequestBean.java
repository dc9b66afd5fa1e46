/*
 * Plain request record mapped to Firebase through public fields, with stored properties that have
 * no matching field ignored on read. challenge is a boxed Integer, so an unset value stays null
 * rather than zero.
 */
package org.synonor.padlock.firebase.model.requests;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class RequestBean implements Serializable {

	public int serviceId;
	public boolean processing;
	public Integer challenge;
	public String deviceId;
    public String userId;
    public String sealId;

    public String purchaseData;
    public String signature;

	public String excludeUserId;
	public String imageChange;

	public String textChange;

	public String entryId;
	public String permissionChange;
	public String permission;
}
