/*
 * Wraps an AttachmentBean and hands out owner and world wrappers. Each wrapper is built lazily
 * from the matching child bean and cached for later calls. Setting a world wrapper updates the
 * bean and the cache together, so the two stay in step.
 */
package org.synonor.padlock.firebase.model.attachments;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.attachments.owner.OwnerAttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentAccess;

public class AttachmentAccess implements Serializable {

	private final AttachmentBean fBean;
	private OwnerAttachmentAccess fOwnerAttachmentAccess;
	private WorldAttachmentAccess fWorldAttachmentAccess;
	
	public AttachmentAccess() {
		this(null);
	}

	public AttachmentBean getBean() {
		return fBean;
	}
	
	/**
	 * A null bean is replaced by an empty one, so fBean is never null and the getters need no
	 * check on it.
	 */
	public AttachmentAccess(AttachmentBean bean) {
		if (bean == null) {
			this.fBean = new AttachmentBean();
		} else {
			this.fBean = bean;
		}
	}
	
	public OwnerAttachmentAccess getOwnerAttachmentAccess() {
		// Returns null while the bean has no owner part; the wrapper is built only once that part
		// exists.
		if (this.fBean.owner == null) {
			return null;
		}
		if (this.fOwnerAttachmentAccess == null) {
			this.fOwnerAttachmentAccess = new OwnerAttachmentAccess(this.fBean.owner);
		}
		return this.fOwnerAttachmentAccess;
	}
	public WorldAttachmentAccess getWorldAttachmentAccess() {
		if (this.fBean.world == null) {
			return null;
		}
		if (this.fWorldAttachmentAccess == null) {
			this.fWorldAttachmentAccess = new WorldAttachmentAccess(this.fBean.world);
		}
		return this.fWorldAttachmentAccess;		
	}
	public void setWorldAttachmentAccess(WorldAttachmentAccess worldAttachmentAccess) {
		// A null argument clears both the bean's world part and the cached wrapper, so
		// getWorldAttachmentAccess then returns null.
		if (worldAttachmentAccess == null) {
			this.fBean.world = null;
		} else {
			this.fBean.world = worldAttachmentAccess.getBean();
		}
		this.fWorldAttachmentAccess = worldAttachmentAccess;
	}
}
