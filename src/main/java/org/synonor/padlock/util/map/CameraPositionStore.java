/*
 * Saves the last map camera position to an app-private file and reads it back. The file holds a
 * leading int 0 followed by latitude, longitude, zoom, bearing and tilt.
 */
package org.synonor.padlock.util.map;

import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CameraPositionStore {

    private final Context fContext;
    private static String FILENAME = "cameraposition";

    public CameraPositionStore(Context context) {
        fContext = context;
    }

    public void storeCameraPosition(CameraPosition cameraPosition) {
        // MODE_PRIVATE replaces any earlier file, and any exception, including one from a null
        // position, is swallowed without notice.
        try (FileOutputStream fos = fContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream out = new ObjectOutputStream(fos)) {

            out.writeInt(0); // version

            out.writeDouble(cameraPosition.target.latitude);
            out.writeDouble(cameraPosition.target.longitude);
            out.writeFloat(cameraPosition.zoom);
            out.writeFloat(cameraPosition.bearing);
            out.writeFloat(cameraPosition.tilt);
        } catch (Exception ignored) {
        }
    }

    public CameraPosition loadCameraPosition() {
        CameraPosition result = null;
        try (FileInputStream fin = fContext.openFileInput(FILENAME);
             ObjectInputStream oin = new ObjectInputStream(fin)) {

            // Fields must be read in exactly the order and types that storeCameraPosition wrote
            // them.
            int version = oin.readInt();
            double latitude = oin.readDouble();
            double longitude = oin.readDouble();
            float zoom = oin.readFloat();
            float bearing = oin.readFloat();
            float tilt = oin.readFloat();

            LatLng target = new LatLng(latitude, longitude);
            result = new CameraPosition.Builder()
                    .target(target)
                    .zoom(zoom)
                    .bearing(bearing)
                    .tilt(tilt)
                    .build();
        } catch (Exception ignored) {
        }

        // Null when the file is absent, as before the first save, or when any read fails, so
        // callers need their own default.
        return result;
    }
}
