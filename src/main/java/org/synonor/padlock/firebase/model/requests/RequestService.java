/*
 * Stores request records under the "requests" database reference. execute draws a fresh random key
 * and saves the given RequestAccess under it through the inherited save, which reports back
 * through the callback.
 */
package org.synonor.padlock.firebase.model.requests;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Random;

import org.synonor.padlock.firebase.util.AbstractDataService;
import org.synonor.padlock.firebase.util.DataSaveCallback;

public class RequestService
		extends AbstractDataService<RequestAccess, RequestBean> {

	public RequestService() {
		super(RequestBean.class,
                FirebaseDatabase.getInstance().getReference("requests"));
	}

	@Override
	protected RequestAccess createAccess(RequestBean bean) {
	    return new RequestAccess(bean);
	}

	@Override
	protected RequestBean getBean(RequestAccess access) {
	    return access.getBean();
	}

	public void execute(
            RequestAccess params, DataSaveCallback<RequestAccess> callback) {
        String reqId = getRandomId();
        save(reqId, params, callback);
	}

    /**
     * Builds a ten-letter key from uppercase A to Z, so there are 26^10 possible keys; for
     * example, nextInt results 0, 2 and 25 give the letters A, C and Z.
     */
    public String getRandomId() {
        Random rand = new Random();
        StringBuffer b = new StringBuffer();
        for (int i=0; i<10; ++i) {
            b.append((char)(rand.nextInt(26) + 'A'));
        }
        return b.toString();
    }

}
