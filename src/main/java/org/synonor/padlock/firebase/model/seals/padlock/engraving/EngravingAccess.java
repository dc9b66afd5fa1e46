/*
 * Wraps an EngravingBean and hands out FormalAccess and FreestyleAccess wrappers for its two
 * optional parts. Getters build a wrapper from the bean's part on first use and keep it. Setters
 * replace the kept wrapper and write that wrapper's bean, or null, back into the parent bean, so
 * the bean always carries the data to be stored.
 */
package org.synonor.padlock.firebase.model.seals.padlock.engraving;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.seals.padlock.engraving.formal.FormalAccess;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.freestyle.FreestyleAccess;

public class EngravingAccess implements Serializable {
    private final EngravingBean fBean;
    private FormalAccess fFormalAccess;
    private FreestyleAccess fFreestyleAccess;

    public EngravingAccess () {
        this(null);
    }

    public EngravingBean getBean () {
        return fBean;
    }

    /**
     * A null bean is replaced by an empty EngravingBean, so fBean is never null and later field
     * reads cannot fail.
     */
    public EngravingAccess (EngravingBean bean) {
        if (bean == null)
            fBean = new EngravingBean();
        else
            fBean = bean;
    }

    /**
     * Returns null while the bean has no formal part. Once built, the kept wrapper is returned
     * even if fBean.formal is later changed directly on the bean.
     */
    public FormalAccess getFormalAccess () {
        if (fFormalAccess == null) {
            if (fBean.formal != null)
                fFormalAccess = new FormalAccess(fBean.formal);
        }

        return fFormalAccess;
    }

    public void setFormalAccess (FormalAccess access) {
        fFormalAccess = access;

        if (access == null)
            fBean.formal = null;
        else
            fBean.formal = access.getBean();
    }

    public FreestyleAccess getFreestyleAccess () {
        if (fFreestyleAccess == null) {
            if (fBean.freestyle != null)
                fFreestyleAccess = new FreestyleAccess(fBean.freestyle);
        }

        return fFreestyleAccess;
    }

    public void setFreestyleAccess (FreestyleAccess access) {
        fFreestyleAccess = access;

        if (access == null)
            fBean.freestyle = null;
        else
            fBean.freestyle = access.getBean();
    }
}
