/*
 * Binds seal records to AbstractDataService, passing the "seals" path name and converting between
 * SealBean and its SealAccess wrapper.
 */
package org.synonor.padlock.firebase.model.seals;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class SealService
		extends AbstractDataService<SealAccess, SealBean> {

	public SealService() {
		super(SealBean.class, "seals");
	}

	@Override
	protected SealAccess createAccess(SealBean bean) {
	    return new SealAccess(bean);
	}

	@Override
	protected SealBean getBean(SealAccess access) {
	    return access.getBean();
	}
}
