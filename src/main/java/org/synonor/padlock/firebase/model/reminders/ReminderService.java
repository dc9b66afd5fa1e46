/*
 * Binds reminder records to AbstractDataService, passing the "reminders" path name and supplying
 * both conversions between a stored ReminderBean and its ReminderAccess wrapper.
 */
package org.synonor.padlock.firebase.model.reminders;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class ReminderService
		extends AbstractDataService<ReminderAccess, ReminderBean> {

	public ReminderService() {
		super(ReminderBean.class, "reminders");
		return;
	}

	@Override
	protected ReminderAccess createAccess(ReminderBean bean) {
		return new ReminderAccess(bean);
	}

	@Override
	protected ReminderBean getBean(ReminderAccess access) {
		return access.getBean();
	}
}
