package org.synonor.padlock.firebase.model.deletedseals;

import java.io.Serializable;

/**
 * Holds a single DATA POJO to give access for the properties.
 */
public class DeletedSealAccess implements Serializable {

    // attributes -----------------------------------------------------------

    /**
     * Holds a single POJO with data.
     */
    private final DeletedSealBean fBean;



    // constructors ---------------------------------------------------------

    /**
     * Creates a new empty pojo related access object.
     */
    public DeletedSealAccess() {
        // Delegates with null so the main constructor supplies a fresh bean and the field is never
        // null.
        this(null);
    }



    // getters and setters --------------------------------------------------

    /**
     * Gets access to the internal pojo.
     *
     * @return the internal pojo
     */
    public DeletedSealBean getBean() {
        return fBean;
    }


    // initializes ----------------------------------------------------------

    /**
     * Creates a new pojo object based access object.
     *
     * @param bean the internal pojo
     */
    public DeletedSealAccess(DeletedSealBean bean) {
        // A null bean is replaced by an empty one, so isDeleted reads false until set and later
        // calls never throw on the field.
        if (bean == null) {
            fBean = new DeletedSealBean();
        } else {
            fBean = bean;
        }
    }

    // operations -----------------------------------------------------------

    public boolean isDeleted() {
        // Reads straight from the shared bean, so changes made through getBean() are seen here.
        return fBean.isDeleted;
    }

    public void setDeleted(boolean deleted) {
        fBean.isDeleted = deleted;
    }
}
