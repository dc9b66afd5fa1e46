/*
 * Turns a series of location fixes and connection statuses into one accepted location, plus a
 * status text and a busy flag for the UI. Each call to updateLocation judges the latest fix
 * against two accuracy limits from SynoNorConstants. For an accuracy between those limits, it
 * waits a short time for a better fix. A fix from a mock provider stops tracking for good and is
 * recorded for the signed-in user through MockService. Once a final location is chosen, later
 * calls change nothing.
 */
package org.synonor.padlock.util;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.synonor.padlock.R;
import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.model.mocks.MockAccess;
import org.synonor.padlock.firebase.model.mocks.MockService;
import org.synonor.padlock.ui.main.SynoNorApplication;

public class LocationTracker {

    /**
     * Status codes passed to updateLocation when no fix is given; any other value throws.
     */
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_REQUESTING_PERMISSION = 1;
    public static final int STATUS_PERMISSION_DENIED = 2;
    public static final int STATUS_CONNECTION_FAILURE = 3;
    public static final int STATUS_LOCATING = 4;

    private final Context fContext;
    /**
     * Set once; after that, updateLocation returns without touching any state.
     */
    private Location fFinalLocation;
    private String fStatusText;
    private boolean fIsProcessing;
    /**
     * Sticky: once set, every later call reports the mock text, even for a real fix.
     */
    private boolean fMockDetected;
    /**
     * Deadline in epoch milliseconds for collecting a better moderate fix; it is set when the
     * first such fix arrives.
     */
    private long fTimeout;
    /**
     * Best moderate fix so far; it becomes final once the deadline has passed.
     */
    private Location fSomeLocation;
    private float fSomeAccuracy;
    /**
     * Coarse mode accepts any fix within the coarse limit at once and skips the wait.
     */
    private boolean fCoarse;

    public LocationTracker(Context context) {
        fContext = context;
    }

    public Location getFinalLocation() {
        return fFinalLocation;
    }

    public void setCoarse(boolean coarse) {
        fCoarse = coarse;
    }

    public String getStatusText() {
        return fStatusText;
    }

    public boolean isProcessing() {
        return fIsProcessing;
    }

    /**
     * Callers pass each new fix, or null with a status, then read getStatusText, isProcessing and
     * getFinalLocation.
     */
    public void updateLocation(Location location, int status) {

        final float COARSE_ACCURACY = SynoNorConstants.MIN_ACCURACY_IN_METER;

        if(fFinalLocation == null) {

            Resources r = fContext.getResources();
            String text;
            boolean isProcessing;

            if(fMockDetected) {

                text = r.getString(R.string.txt_location_mock);
                isProcessing = false;
            }
            else if(location != null) {

                // Checked before accuracy, so a mock fix is never accepted.
                if (LocationTracker.isFromMockProvider(location)) {

                    fMockDetected = true;
                    storeMockDetection();

                    text = r.getString(R.string.txt_location_mock);
                    isProcessing = false;
                }
                else if (location.hasAccuracy() == false) {
                    text = r.getString(R.string.txt_location_no_accuracy);
                    isProcessing = false;
                }
                else {
                    final float MAX_ACCURACY = SynoNorConstants.PERFECT_ACCURACY_IN_METER;

                    float accuracy = location.getAccuracy();

                    // Accuracy is a radius in meters, so a larger value is worse.
                    if (accuracy > COARSE_ACCURACY) {
                        text = r.getString(R.string.txt_location_accuracy_waiting);
                        isProcessing = true;
                    }
                    else if(fCoarse || accuracy <= MAX_ACCURACY) {

                        text = r.getString(R.string.txt_location_determined);
                        isProcessing = false;
                        fFinalLocation = location;
                    }
                    else {
                        // wait up to 6 seconds for a more accurate location, keeping the best one so far
                        if (fSomeLocation == null) {
                            fSomeLocation = location;
                            fTimeout = System.currentTimeMillis() + 6000;
                            fSomeAccuracy = accuracy;
                            text = r.getString(R.string.txt_location_accuracy_waiting2);
                            isProcessing = true;
                        }
                        else {
                            // The deadline is only checked when another moderate fix arrives. For
                            // example, a 30 m fix, then a 20 m fix two seconds later, then any
                            // moderate fix after six seconds makes the 20 m fix final, provided
                            // all of them lie between the two limits.
                            if (System.currentTimeMillis() > fTimeout) {
                                fFinalLocation = fSomeLocation;
                                text = r.getString(R.string.txt_location_determined);
                                isProcessing = false;
                            }
                            else {
                                // On a tie, the earlier fix is kept.
                                if (accuracy < fSomeAccuracy) {
                                    fSomeLocation = location;
                                    fSomeAccuracy = accuracy;
                                }
                                text = r.getString(R.string.txt_location_accuracy_waiting2);
                                isProcessing = true;
                            }
                        }
                    }
                }
            }
            else {

                // Without a fix, the status picks the text; only connecting and locating count as
                // still processing.
                switch(status) {
                    case STATUS_CONNECTING:
                        text = r.getString(R.string.txt_loading_);
                        isProcessing = true;
                        break;
                    case STATUS_REQUESTING_PERMISSION:
                        text = r.getString(R.string.txt_requesting_permission);
                        isProcessing = false;
                        break;
                    case STATUS_PERMISSION_DENIED:
                        text = r.getString(R.string.txt_location_denied);
                        isProcessing = false;
                        break;
                    case STATUS_CONNECTION_FAILURE:
                        text = r.getString(R.string.txt_location_connection_failure);
                        isProcessing = false;
                        break;
                    case STATUS_LOCATING:
                        text = r.getString(R.string.txt_location_determining_);
                        isProcessing = true;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
            }

            // Reached only while no final location exists.
            fStatusText = text;
            fIsProcessing = isProcessing;
        }
    }

    /**
     * Records a mock detection for the signed-in user, keyed by the current GMT time to the second
     * and including whether the device looks rooted; nothing is stored when no user is signed in.
     */
    private void storeMockDetection() {

        FirebaseAuth auth = FirebaseAuth.getInstance();

        FirebaseUser user = auth.getCurrentUser();

        if(user != null) {
            // Using GMT with this field order makes the keys from any time zone sort by time when
            // compared as text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
            TimeZone gmtZone = TimeZone.getTimeZone("GMT");
            format.setTimeZone(gmtZone);

            String timeKey = format.format(new Date());

            boolean rooted = RootUtil.isDeviceRooted();

            MockService mockService = new MockService(user.getUid());
            MockAccess mockAccess = new MockAccess();
            mockAccess.setDetectedNow();

            mockAccess.setRooted(rooted);

            // No completion callback is passed, so the result of the save is not observed here.
            mockService.save(timeKey, mockAccess, null);
        }
    }

    /**
     * From API 18, the fix itself reports whether it came from a mock provider. Older versions
     * only have the device-wide "mock_location" setting, so any value other than "0" marks every
     * fix as mock.
     */
    public static boolean isFromMockProvider(Location location) {

        boolean isMockLocation;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            isMockLocation = location.isFromMockProvider();
        }
        else {

            isMockLocation = !Settings.Secure.getString(SynoNorApplication.getInstance()
                .getApplicationContext().getContentResolver(),
                "mock_location").equals("0");
        }
        return isMockLocation;
    }
}
