/*
 * Reads and writes only the padlock part of seal records. It passes the same "seals" path name as
 * SealService, then adjustChildReference narrows each child reference to its "padlock" child.
 */
package org.synonor.padlock.firebase.model.seals.padlock;

import com.google.firebase.database.DatabaseReference;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class PadlockService
		extends AbstractDataService<PadlockAccess, PadlockBean> {

	public PadlockService() {
		super(PadlockBean.class, "seals");
	}

	@Override
	protected DatabaseReference adjustChildReference(DatabaseReference childRef) {
		return childRef.child("padlock");
	}

	@Override
	protected PadlockAccess createAccess(PadlockBean bean) {
		return new PadlockAccess(bean);
	}

	@Override
	protected PadlockBean getBean(PadlockAccess access) {
		return access.getBean();
	}
}
