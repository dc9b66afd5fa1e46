/*
 * Plain seal record holding a map of user entries keyed by string and the seal's padlock record;
 * either may be null.
 */
package org.synonor.padlock.firebase.model.seals;

import java.io.Serializable;
import java.util.Map;

import org.synonor.padlock.firebase.model.seals.padlock.PadlockBean;
import org.synonor.padlock.firebase.model.seals.users.SealsUsersBean;

public class SealBean implements Serializable {

	public Map<String, SealsUsersBean> users;
	public PadlockBean padlock;
}
