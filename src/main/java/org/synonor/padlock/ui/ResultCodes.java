/*
 * Holds request and result codes plus helpers that put and read Intent extras for activity
 * results. These cover seal data when stepping back from a lock, success flags for init and login,
 * and a latitude/longitude pair for a chosen place. Each create method builds a new Intent under a
 * private key, and its matching extract method reads that same key. The extract methods return
 * null or false when the Intent or the extra is missing.
 */
package org.synonor.padlock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.synonor.padlock.firebase.client.seals.CreateSealData;

public class ResultCodes implements Serializable {

    public static final int REQUEST_CODE_BUY_ITEM = 21;

    public static final int RESULT_CODE_LOGOUT = 31;
    public static final int RESULT_CODE_PLACE_DONE = 32;
    public static final int RESULT_CODE_LOCK_RECEIVED = 33;
    public static final int RESULT_CODE_LOGIN_DONE = 34;
    public static final int RESULT_CODE_INIT_DONE = 35;
    public static final int RESULT_LOCK_STEP_BACK = 36;


    private static final String SEAL_DATA = "sealData";
    private static final String PLACE_LAT = "placeLat";
    private static final String PLACE_LNG = "placeLng";
    private static final String INIT_SUCCESS = "initSuccess";
    private static final String LOGIN_SUCCESS = "loginSuccess";
    private static final String LOCK_DATA = "lockData";

    public static Intent createLockStepBackData(CreateSealData pData) {
        Intent oIntent = new Intent();
        // Read back by extractLockStepBackData with getSerializableExtra under the same key.
        oIntent.putExtra(SEAL_DATA, pData);
        return oIntent;
    }

    public static CreateSealData extractLockStepBackData(Intent pData) {
        CreateSealData oResult = null;

        if (pData != null) {
            // The cast throws ClassCastException if this key holds some other type.
            oResult = (CreateSealData) pData.getSerializableExtra(SEAL_DATA);
        }

        return oResult;
    }



    public static Intent createInitDoneData(boolean pSuccess) {
        Intent oIntent = new Intent();
        oIntent.putExtra(INIT_SUCCESS, pSuccess);
        return oIntent;
    }

    public static boolean extractInitDoneData(Intent pData) {
        // A missing Intent and a missing extra both read as failure.
        return (pData != null) && pData.getBooleanExtra(INIT_SUCCESS, false);
    }

    public static Intent createLoginDoneData(boolean pSuccess) {
        Intent oIntent = new Intent();
        oIntent.putExtra(LOGIN_SUCCESS, pSuccess);
        return oIntent;
    }

    public static boolean extractLoginDoneData(Intent pData) {
        return (pData != null) && pData.getBooleanExtra(LOGIN_SUCCESS, false);
    }

    /**
     * Sets RESULT_CODE_PLACE_DONE with the coordinates and finishes the activity in one step.
     */
    public static void finishWithPlaceDone(Activity pActivity, double pLat, double pLng) {
        Intent iData = createPlaceDoneData(pLat, pLng);
        pActivity.setResult(RESULT_CODE_PLACE_DONE, iData);
        pActivity.finish();
    }

    public static Intent createPlaceDoneData(double pLat, double pLng) {
        Intent oData = new Intent();
        oData.putExtra(PLACE_LAT, pLat);
        oData.putExtra(PLACE_LNG, pLng);
        return oData;
    }

    public static LatLng extractPlaceDonePosition(Intent pData) {
        LatLng oPlace = null;

        if (pData != null) {
            Bundle bundle = pData.getExtras();
            // Both keys must be present; otherwise the result is null, so a missing extra never
            // turns into a 0,0 position.
            if (bundle != null && bundle.containsKey(PLACE_LAT) && bundle.containsKey(PLACE_LNG)) {
                double lat = bundle.getDouble(PLACE_LAT);
                double lng = bundle.getDouble(PLACE_LNG);
                oPlace = new LatLng(lat, lng);
            }
        }

        return oPlace;
    }
}
