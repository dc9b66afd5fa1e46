/*
 * Wraps a SealBean and gives access to its padlock and users parts through nested wrappers. Each
 * wrapper is built lazily from the bean's field the first time it is asked for and is then cached.
 * The setters update the cache and the bean field together, so the wrapper and the bean refer to
 * the same data.
 */
package org.synonor.padlock.firebase.model.seals;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.users.SealsUsersListAccess;

public class SealAccess implements Serializable {

	private final SealBean fBean;
	private PadlockAccess fPadlockAccess;
	private SealsUsersListAccess fSealsUsersListAccess;

	public SealAccess() {
		this(null);
	}

	public SealBean getBean() {
		return fBean;
	}

	public SealAccess(SealBean bean) {
		if (bean == null) {
			fBean = new SealBean();
		} else {
			fBean = bean;
		}
	}

	public PadlockAccess getPadlockAccess() {
		// Returns null while the bean has no padlock; once built, the cached wrapper is reused
		// even if fBean.padlock is later replaced directly.
		if (fPadlockAccess == null && fBean.padlock != null) {
			fPadlockAccess = new PadlockAccess(fBean.padlock);
		}
		return fPadlockAccess;
	}

	public void setPadlockAccess(PadlockAccess padlock) {
		fPadlockAccess = padlock;
		if (padlock == null) {
			fBean.padlock = null;
		} else {
			fBean.padlock = padlock.getBean();
		}
	}

	public SealsUsersListAccess getSealsUsersListAccess() {
		if (fSealsUsersListAccess == null && fBean.users != null) {
			fSealsUsersListAccess = new SealsUsersListAccess(fBean.users);
		}
		return fSealsUsersListAccess;
	}

	/**
	 * Passing null clears both the cached wrapper and the bean's users map.
	 */
	public void setSealsUsersListAccess(SealsUsersListAccess users) {
		fSealsUsersListAccess = users;
		if (users == null) {
			fBean.users = null;
		} else {
			fBean.users = users.getBean();
		}
	}
}
