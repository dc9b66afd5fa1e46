/*
 * Wraps one SealsUsersBean, creating an empty one for null input; getBean returns that same
 * instance, so changes to it are seen here.
 */
package org.synonor.padlock.firebase.model.seals.users;

import java.io.Serializable;

public class SealsUsersAccess implements Serializable {
    private final SealsUsersBean fBean;

    public SealsUsersAccess () {
        this(null);
    }

    public SealsUsersBean getBean () {
        return fBean;
    }

    public SealsUsersAccess (SealsUsersBean bean) {
        if (bean == null)
            fBean = new SealsUsersBean();
        else
            fBean = bean;
    }
}
