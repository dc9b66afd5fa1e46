package org.synonor.padlock.firebase.model.payments;

import com.google.firebase.database.GenericTypeIndicator;

import java.util.Map;

/**
 * Type indicator for a map of payment beans.
 */
public class PaymentListType extends GenericTypeIndicator<Map<String, PaymentBean>> {

    // attributes -----------------------------------------------------------

    /**
     * Singleton instance.
     */
    public static final PaymentListType TYPE = new PaymentListType();

}
