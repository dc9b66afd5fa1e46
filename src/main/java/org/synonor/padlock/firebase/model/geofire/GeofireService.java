/*
 * Connects the generic data service to GeoFire position entries under the geofire node, converting
 * between beans and their access wrappers.
 */
package org.synonor.padlock.firebase.model.geofire;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class GeofireService extends AbstractDataService<GeofireAccess,GeofireBean>{

    // initializes ----------------------------------------------------------

    public GeofireService() {
        super(GeofireBean.class, "geofire");
    }



    // operations -----------------------------------------------------------

    @Override
    protected GeofireAccess createAccess(GeofireBean bean) {
        // A null bean is replaced by an empty one, so the wrapper never holds null.
        return new GeofireAccess(bean);
    }

    @Override
    protected GeofireBean getBean(GeofireAccess access) {
        return access.getBean();
    }
}
