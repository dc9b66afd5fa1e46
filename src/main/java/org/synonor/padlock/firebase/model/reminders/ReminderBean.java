/*
 * Plain reminder record mapped to Firebase; stored properties without a matching field are ignored
 * on read.
 */
package org.synonor.padlock.firebase.model.reminders;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class ReminderBean implements Serializable {

	public boolean received;
	public int challenge;
	public int reminderNumber;

}
