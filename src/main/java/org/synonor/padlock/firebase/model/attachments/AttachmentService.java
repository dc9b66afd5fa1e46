/*
 * Binds the generic data service to the attachments root and the AttachmentBean class. It also
 * supplies how a loaded bean is wrapped in an AttachmentAccess and how the bean is taken back out
 * for writing.
 */
package org.synonor.padlock.firebase.model.attachments;

import org.synonor.padlock.firebase.model.FirebaseConstants;
import org.synonor.padlock.firebase.util.AbstractDataService;

public class AttachmentService extends AbstractDataService<AttachmentAccess, AttachmentBean> {
	
	public AttachmentService() {
		super(AttachmentBean.class, FirebaseConstants.ROOT_ATTACHMENTS);
	}
	
	@Override
	protected AttachmentAccess createAccess(AttachmentBean bean) {
		return new AttachmentAccess(bean);
	}

	@Override
	protected AttachmentBean getBean(AttachmentAccess access) {
		return access.getBean();
	}
}
