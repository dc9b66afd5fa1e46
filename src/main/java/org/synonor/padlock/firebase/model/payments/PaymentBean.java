package org.synonor.padlock.firebase.model.payments;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Stores the payment state of the user.
 */
@IgnoreExtraProperties
public class PaymentBean implements Serializable {

    // attributes -----------------------------------------------------------

    /**
     * First char is time code 'A'..'X', second char is '1' or '0' and the
     * rest is a three digit random code.
     */
    public String state;

}
