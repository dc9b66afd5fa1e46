/*
 * Wraps a PadlockBean and exposes its host and engraving parts through lazily built, cached
 * wrappers. Their setters keep the cache and the bean fields in step. It also carries a
 * DatabaseError next to the data, which is not part of the bean.
 */
package org.synonor.padlock.firebase.model.seals.padlock;

import com.google.firebase.database.DatabaseError;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.seals.padlock.engraving.EngravingAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;

public class PadlockAccess implements Serializable {
	/**
	 * Transient, so the error is dropped when this wrapper is serialized, while the bean and the
	 * wrappers are kept.
	 */
	private transient DatabaseError fDatabaseError;

	private final PadlockBean fBean;
	private HostAccess fHostAccess;
	private EngravingAccess fEngravingAccess;

	public PadlockAccess() {
		this(null);
	}

	public PadlockBean getBean() {
		return fBean;
	}

	public PadlockAccess(PadlockBean bean) {
		if (bean == null) {
			fBean = new PadlockBean();
		} else {
			fBean = bean;
		}
	}

	public HostAccess getHostAccess() {
		// Stays null while the bean has no host; the wrapper is built once and reused afterwards.
		if (fHostAccess == null && fBean.host != null) {
			fHostAccess = new HostAccess(fBean.host);
		}
		return fHostAccess;
	}

	public void setHostAccess(HostAccess hostAccess) {
		fHostAccess = hostAccess;
		// Clearing the wrapper also clears the bean's host, so the two never disagree.
		if (hostAccess == null) {
			fBean.host = null;
		} else {
			fBean.host = hostAccess.getBean();
		}
	}

	public EngravingAccess getEngravingAccess() {
		if (fEngravingAccess == null && fBean.engraving != null) {
			fEngravingAccess = new EngravingAccess(fBean.engraving);
		}
		return fEngravingAccess;
	}

	public void setEngravingAccess(EngravingAccess engravingAccess) {
		fEngravingAccess = engravingAccess;
		if (engravingAccess == null) {
			fBean.engraving = null;
		} else {
			fBean.engraving = engravingAccess.getBean();
		}
	}

	public void setDatabaseError(DatabaseError aDatabaseError) {
		fDatabaseError = aDatabaseError;
	}

	public DatabaseError getDatabaseError() {
		return fDatabaseError;
	}
}
