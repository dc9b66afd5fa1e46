package org.synonor.padlock.firebase.model.geofire;

import java.io.Serializable;

/**
 * Holds a single DATA POJO to give access for the properties.
 */
public class GeofireAccess implements Serializable {

    // attributes -----------------------------------------------------------

    /**
     * Holds a single POJO with data.
     */
    private final GeofireBean fBean;



    // constructors ---------------------------------------------------------

    /**
     * Creates a new empty pojo related access object.
     */
    public GeofireAccess() {
        // Delegates with null so the main constructor supplies a fresh bean.
        this(null);
    }



    // getters and setters --------------------------------------------------

    /**
     * Gets access to the internal pojo.
     *
     * @return the internal pojo
     */
    public GeofireBean getBean() {
        return fBean;
    }


    // initializes ----------------------------------------------------------

    /**
     * Creates a new pojo object based access object.
     *
     * @param bean the internal pojo
     */
    public GeofireAccess(GeofireBean bean) {
        // A null bean is replaced by an empty one whose g and l are both null.
        if (bean == null) {
            fBean = new GeofireBean();
        } else {
            fBean = bean;
        }
    }

}
