/*
 * Wraps a ReminderBean so callers read and write its fields through getters and setters; each
 * setter writes straight into the wrapped bean, so getBean returns the live, updated record.
 */
package org.synonor.padlock.firebase.model.reminders;

import java.io.Serializable;

public class ReminderAccess implements Serializable {

	private final ReminderBean fBean;

	public ReminderAccess() {
		this(null);
		return;
	}

	public ReminderBean getBean() {
		return fBean;
	}

	public ReminderAccess(ReminderBean bean) {
		// Null is replaced by an empty bean, so fBean is never null.
		if (bean == null) {
			fBean = new ReminderBean();
		} else {
			fBean = bean;
		}
		return;
	}

	public boolean isReceived() {
	    return fBean.received;
	}

	public void setReceived(boolean aReceived) {
	    fBean.received = aReceived;
	}

	public int getChallenge() {
	    return fBean.challenge;
	}

	public void setChallenge(int aChallenge) {
	    fBean.challenge = aChallenge;
	}

	public int getReminderNumber() {
	    return fBean.reminderNumber;
	}

	public void setReminderNumber(int aReminderNumber) {
	    fBean.reminderNumber = aReminderNumber;
	}
}
