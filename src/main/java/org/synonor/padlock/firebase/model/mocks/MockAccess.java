package org.synonor.padlock.firebase.model.mocks;

import com.google.firebase.database.ServerValue;

import java.io.Serializable;

/**
 * Holds a single DATA POJO to give access for the properties.
 */
public class MockAccess implements Serializable {

    // attributes -----------------------------------------------------------

    /**
     * Holds a single POJO with data.
     */
    private final MockBean fBean;



    // constructors ---------------------------------------------------------

    /**
     * Creates a new empty pojo related access object.
     */
    public MockAccess() {
        // Delegates with null so the main constructor supplies a fresh bean.
        this(null);
    }



    // getters and setters --------------------------------------------------

    /**
     * Gets access to the internal pojo.
     *
     * @return the internal pojo
     */
    public MockBean getBean() {
        return fBean;
    }


    // initializes ----------------------------------------------------------

    /**
     * Creates a new pojo object based access object.
     *
     * @param bean the internal pojo
     */
    public MockAccess(MockBean bean) {
        // A null bean is replaced by an empty one, with detectAt null and isRtd false.
        if (bean == null) {
            fBean = new MockBean();
        } else {
            fBean = bean;
        }
    }

    // operations -----------------------------------------------------------

    public void setDetectedNow() {
        // Stores the server placeholder, which the database swaps for its own time on write, so
        // detectAt is only a number once read back.
        fBean.detectAt = ServerValue.TIMESTAMP;
    }

    public void setRooted(boolean isRooted) {
        fBean.isRtd = isRooted;
    }
}
