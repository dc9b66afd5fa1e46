/*
 * Scans other users' QR codes to add them to the seal being created, then hands the updated seal
 * data back. onCreate reads CreateSealData from the intent, restores the id set from saved state
 * or from the seal's user list, and builds a Location from the host coordinates. Each barcode
 * reaches onBarcodeDetected through the tracker factory. It is checked against that location, the
 * clock, the creator and the set, and a status with a hint comes back. Back, or the finished menu
 * item, writes the set into the seal data and returns it with RESULT_LOCK_STEP_BACK.
 */
package org.synonor.padlock.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.HashSet;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.model.seals.users.SealsUsersListAccess;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.ui.add.util.BarcodeDetectionStatus;
import org.synonor.padlock.ui.add.util.TrackUserBarcodeTrackerFactory;
import org.synonor.padlock.ui.mylocation.MyLocationData;
import org.synonor.padlock.ui.mylocation.MyLocationSerializer;
import org.synonor.padlock.util.qrscan.BarcodeCaptureActivity;
import org.synonor.padlock.util.qrscan.ui.GraphicOverlay;

public class ScanAdditionalUsersActivity extends BarcodeCaptureActivity
{
    private CreateSealData fSealData;
    /**
     * Ids scanned so far, not counting the creator; kept across recreation under KEY_USER_IDS.
     */
    private HashSet<String> fAdditionalUserIds;
    /**
     * Creator's id; scanning it reports already added rather than adding a new user.
     */
    private String fCreateUser;
    /**
     * Reference point for the 150 m distance check.
     */
    private Location fCreateLocation;
    /**
     * Created on the first new user and released in onDestroy.
     */
    private ToneGenerator fToneGenerator;

    private static final String PARAM_SEAL_DATA = "PARAM_SEAL_DATA";
    private static final String KEY_USER_IDS = "KEY_USER_IDS";

    private final MyLocationSerializer fSerializer = new MyLocationSerializer();

    public static void start(Activity parent, CreateSealData sealData)
    {
        Intent intent = new Intent(parent, ScanAdditionalUsersActivity.class);
        intent.putExtra(PARAM_SEAL_DATA, sealData);
        parent.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get input data
        Intent intent = getIntent();
        fSealData = (CreateSealData) intent.getSerializableExtra(PARAM_SEAL_DATA);

        SealsUsersListAccess sealsUsersListAccess = fSealData.sealAccess.getSealsUsersListAccess();

        // Saved state is read first so that ids scanned before recreation are kept; the seal's
        // list is the fallback, which also covers a fresh start.
        if(savedInstanceState != null)
        {
            fAdditionalUserIds = (HashSet<String>) savedInstanceState.getSerializable(KEY_USER_IDS);
        }
        if(fAdditionalUserIds == null)
        {
            fAdditionalUserIds = sealsUsersListAccess.getAdditionalUserIds();
        }

        fCreateUser = sealsUsersListAccess.getCreateUser();

        // The provider name is empty because this Location only serves distanceTo.
        fCreateLocation = new Location("");
        HostAccess hostAccess = fSealData.sealAccess.getPadlockAccess().getHostAccess();
        fCreateLocation.setLatitude(hostAccess.getLat());
        fCreateLocation.setLongitude(hostAccess.getLng());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putSerializable(KEY_USER_IDS, fAdditionalUserIds);
    }

    @Override
    protected MultiProcessor.Factory<Barcode> createBarcodeTrackerFactory(GraphicOverlay<?> graphicOverlay)
    {
        return new TrackUserBarcodeTrackerFactory((GraphicOverlay) graphicOverlay, this);
    }

    /**
     * The checks run in order and the first match decides: more than 150 m from the lock, then a
     * timestamp more than 3 h (10,800,000 ms) away from now in either direction, then an id
     * already in the set, then the creator; only otherwise is the id added and a beep played. For
     * example, a code 100 m away stamped 2 h ago with an unseen id is added, and scanning it again
     * reports already added.
     */
    public BarcodeDetectionStatus onBarcodeDetected(Barcode barcode)
    {
        Resources resources = getResources();
        String data = barcode.rawValue;
        boolean valid = false;
        int reason;
        String hint;

        MyLocationData now = fSerializer.fromText(data);
        long currentTime = System.currentTimeMillis();
        // A null parse result, or a missing or empty userId, goes to the invalid branch with valid
        // left false.
        if(now != null && now.userId != null && now.userId.length() > 0)
        {
            Location myLocation = new Location("");
            myLocation.setLatitude(now.lat);
            myLocation.setLongitude(now.lng);
            if (myLocation.distanceTo(fCreateLocation) > 150)
            {
                valid = false;
                reason = BarcodeDetectionStatus.STATUS_TOO_FAR;
                hint = resources.getString(R.string.txt_scan_hint_wrong_location);
            }
            else if (Math.abs(currentTime - now.time) > 3 * 60 * 60 * 1000)
            {
                valid = false;
                reason = BarcodeDetectionStatus.STATUS_TOO_LATE;
                hint = resources.getString(R.string.txt_scan_hint_wrong_time);
            }
            else if (fAdditionalUserIds.contains(now.userId))
            {
                // Repeats count as valid so the scanner shows success, but nothing is added and no
                // beep plays.
                valid = true;
                reason = BarcodeDetectionStatus.STATUS_ALREADY_ADDED;
                hint = resources.getString(R.string.txt_scan_hint_already_added);
            }
            else if (now.userId.equals(fCreateUser))
            {
                valid = true;
                reason = BarcodeDetectionStatus.STATUS_ALREADY_ADDED;
                hint = resources.getString(R.string.txt_scan_hint_already_added);
            }
            else
            {
                valid = true;
                reason = BarcodeDetectionStatus.STATUS_ADDED_NEW_USER;
                hint = resources.getString(R.string.txt_scan_hint_ok_added);
                fAdditionalUserIds.add(now.userId);

                playBeep();
            }
        }
        else
        {
            reason = BarcodeDetectionStatus.STATUS_INVALID_QR_CODE;
            hint = resources.getString(R.string.txt_scan_hint_invalid);
        }

        return new BarcodeDetectionStatus(valid, reason, hint);
    }

    private void playBeep()
    {
        // One ToneGenerator serves every beep; onDestroy releases it.
        if (fToneGenerator == null)
        {
            // Uses STREAM_ALARM at MAX_VOLUME; each new user gets a 200 ms pip.
            fToneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        }
        fToneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 200);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (fToneGenerator != null)
        {
            fToneGenerator.release();
            fToneGenerator = null;
        }
    }

    private void finishWithData()
    {
        SealsUsersListAccess sealsUsersListAccess = fSealData.sealAccess.getSealsUsersListAccess();
        // Writes the set back before the result is built so the caller gets every scanned id.
        sealsUsersListAccess.setAdditionalUserIds(fAdditionalUserIds);
        // RESULT_LOCK_STEP_BACK is the value the caller receives. Back and the finished action both
        // return the current ids this way.
        setResult(ResultCodes.RESULT_LOCK_STEP_BACK, ResultCodes.createLockStepBackData(fSealData));
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Overrides the default back behaviour so that leaving with back still returns the ids.
        finishWithData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_additional_users, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        int id = item.getItemId();
        if(id == R.id.action_finished)
        {
            finishWithData();
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
