package org.synonor.padlock.firebase.model.failures;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.synonor.padlock.firebase.util.FormatHelper;

/**
 * Holds a single DATA POJO to give access for the properties.
 */
public class FailureAccess implements Serializable {

    // attributes -----------------------------------------------------------

    /**
     * Holds a single POJO with data.
     */
    private final FailureBean fBean;



    // constructors ---------------------------------------------------------

    /**
     * Creates a new empty pojo related access object.
     */
    public FailureAccess() {
        // Delegates with null so the main constructor supplies a fresh bean.
        this(null);
    }



    // getters and setters --------------------------------------------------

    /**
     * Gets access to the internal pojo.
     *
     * @return the internal pojo
     */
    public FailureBean getBean() {
        return fBean;
    }


    // initializes ----------------------------------------------------------

    /**
     * Creates a new pojo object based access object.
     *
     * @param bean the internal pojo
     */
    public FailureAccess(FailureBean bean) {
        // A null bean is replaced by an empty one, leaving timeStamp and values null until set.
        if (bean == null) {
            fBean = new FailureBean();
        } else {
            fBean = bean;
        }
    }

    // operations -----------------------------------------------------------

    public void setTimeStamp(Date timeStamp) {
        // Stores the time as formatted text rather than a Date, since the bean holds only a
        // String.
        fBean.timeStamp = FormatHelper.convertToStringYYYYMMDD_HHMMSS(timeStamp) ;
    }

    /**
     * The map is stored as given, so later changes by the caller to the same map also reach the
     * bean.
     */
    public void setValues(Map<String,String> values){
        fBean.values = values;
    }
}
