/*
 * Stores a latitude and longitude for a key under the database's "geofire" node through GeoFire.
 * When a callback is given, it turns GeoFire's completion report into the app's DataSaveCallback
 * form.
 */
package org.synonor.padlock.firebase.client.geofire;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.synonor.padlock.firebase.util.DataSaveCallback;

public class GeoFireSaver {
    private final GeoFire fGeoFire;



    public GeoFireSaver() {
        DatabaseReference ref =
                FirebaseDatabase.getInstance().getReference("geofire");

        fGeoFire = new GeoFire(ref);
    }



    /**
     * A null callback picks the setLocation overload that takes no listener, so the caller gets
     * neither a result nor an error for that write.
     */
    public void save(String key, double lat, double lng, DataSaveCallback<Void> callback) {
        GeoLocation geoLoc = new GeoLocation(lat, lng);

        if (callback != null) {
            BridgeListener listener = new BridgeListener(callback);
            fGeoFire.setLocation(key, geoLoc, listener);
        } else {
            fGeoFire.setLocation(key, geoLoc);
        }
    }



    private class BridgeListener implements  GeoFire.CompletionListener {
        private final DataSaveCallback<Void> fCallback;



        public BridgeListener(DataSaveCallback<Void> callback) {
            fCallback = callback;
        }



        /**
         * DataSaveCallback carries data of type Void here, so null is passed as the data; the key
         * and the error go through unchanged.
         */
        @Override
        public void onComplete(String key, DatabaseError error) {
            fCallback.onDataSaveComplete(key, null, error);
        }
    }
}
