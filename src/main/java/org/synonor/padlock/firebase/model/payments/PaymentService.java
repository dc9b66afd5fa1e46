/*
 * Connects the generic data service to payment states under the payments node. It converts between
 * stored beans and the wrappers that read and write the packed state string.
 */
package org.synonor.padlock.firebase.model.payments;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class PaymentService extends AbstractDataService<PaymentAccess,PaymentBean> {

    // initializes ----------------------------------------------------------

    public PaymentService() {
        super(PaymentBean.class, "payments");
    }

    // operations -----------------------------------------------------------

    @Override
    protected PaymentAccess createAccess(PaymentBean bean) {
        // A null bean yields a wrapper over a fresh empty bean.
        return new PaymentAccess(bean);
    }

    @Override
    protected PaymentBean getBean(PaymentAccess access) {
        return access.getBean();
    }
}
