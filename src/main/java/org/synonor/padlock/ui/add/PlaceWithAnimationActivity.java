/*
 * Shows a padlock being placed at the host position stored in the seal data, then saves the seal.
 * onCreate reads the serialized CreateSealData from the intent, takes the lock coordinates and
 * prepares a padlock drawable that starts hidden and fully transparent. onMapReady fixes a
 * satellite map on that point with every gesture and control turned off. A chain of callbacks then
 * runs in order: one second later the crosshair fades out, the padlock fades in while its drawable
 * properties animate one after another, the image shrinks, and only when the shrink ends is the
 * seal saved and a dialog shown. The dialog answer, or the return from the payment list, passes
 * the lock coordinates to ResultCodes.finishWithPlaceDone.
 */
package org.synonor.padlock.ui.add;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.firebase.client.seals.FullSynoNorSaver;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.resources.padlock.PadlockDrawable;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.ui.payment.PaymentListActivity;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

public class PlaceWithAnimationActivity extends CustomizedActivity implements OnMapReadyCallback
{
    /**
     * Request code for the payment list; onActivityResult matches on it alone, so any return from
     * that screen leads to the place-done result.
     */
    private static final int REQUEST_PAY = 23;
    /**
     * Set once in onCreate from the host access, then used as the camera target and on both finish
     * paths.
     */
    private LatLng fLockLocation;
    /**
     * Null until onMapReady runs.
     */
    private GoogleMap fGoogleMap;
    /**
     * Shown in fLockImageView; its close, key and gravure levels start at zero and are later
     * animated by property name, so the drawable must keep setters with matching names.
     */
    private PadlockDrawable fPadlockDrawable;
    private ImageView fLockImageView;
    private ImageView fCrossHair;

    /**
     * Intent extra key under which start puts the serialized CreateSealData.
     */
    private static final String PARAM_SEAL_DATA = "PARAM_SEAL_DATA";
    /**
     * Lets onDialogCommit tell the placement dialog apart from dialogs that the superclass
     * handles.
     */
    private static final String DIALOG_TAG_PLACE_OK = "DIALOG_TAG_PLACE_OK";
    private CreateSealData fSealData;

    /**
     * Uses request code 0, so the parent receives this activity's result under that code.
     */
    public static void start(Activity parent, CreateSealData sealData)
    {
        Intent intent = new Intent(parent, PlaceWithAnimationActivity.class);
        intent.putExtra(PARAM_SEAL_DATA, sealData);
        parent.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The cast expects start to have put a CreateSealData here; the next lines need
        // sealAccess, its padlock access and its host access to be present.
        fSealData = (CreateSealData) intent.getSerializableExtra(PARAM_SEAL_DATA);

        PadlockAccess padlockAccess = fSealData.sealAccess.getPadlockAccess();
        HostAccess hostAccess = padlockAccess.getHostAccess();

        fLockLocation = new LatLng(hostAccess.getLat(), hostAccess.getLng());

        setContentView(R.layout.activity_place_with_animation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.smf_map_fragment);
        // The map arrives asynchronously in onMapReady, and the animation chain starts only from
        // there.
        mapFragment.getMapAsync(this);

        fCrossHair = findViewById(R.id.imv_crosshair);
        fLockImageView = findViewById(R.id.imv_lock);

        fPadlockDrawable = PadlockDrawable.fromPadlockAccess(this, padlockAccess, true);
        // Setting every animated level to zero makes the first frame match the start values of the
        // animators in onCrosshairFadeOut.
        fPadlockDrawable.setCloseLevel(0);
        fPadlockDrawable.setKeyLevel(0);
        fPadlockDrawable.setGravureVisiblity(0);
        fLockImageView.setImageDrawable(fPadlockDrawable);
        fLockImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fLockImageView.setAdjustViewBounds(true);

        // The lock stays invisible and fully transparent until the crosshair fade ends; the
        // version split matches the property name that getAlphaMethod later hands to the
        // animators.
        fLockImageView.setVisibility(View.INVISIBLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            fLockImageView.setImageAlpha(0);
        }
        else
        {
            fLockImageView.setAlpha(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates nothing; returning true lets the menu be displayed with whatever items it
        // already holds.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        int id = item.getItemId();

        // The item's checked flag is the only record of the current map type, and it is flipped
        // together with the type.
        if(id == R.id.action_satellite)
        {
            if(item.isChecked())
            {
                item.setChecked(false);
                fGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            else
            {
                item.setChecked(true);
                fGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        }
        else
        {
            // Every other item is left to CustomizedActivity.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        fGoogleMap = googleMap;
        fGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        // Zoom 19.5 frames the lock location closely, and because the gestures below are all
        // disabled the user cannot move the view off that point.
        fGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fLockLocation, 19.5f));

        UiSettings uiSettings = fGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);

        // Give the map a moment to load before the animation starts
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The Handler was created on the main thread, so this runs there 1000 ms after
                // onMapReady; the delay is fixed and does not wait for tiles to finish loading.
                onMapLoadedImpl();
            }
        }, 1000);
    }

    /**
     * First stage of the chain: fades the crosshair from 255 to 0 over 1000 ms and continues
     * through AnimationStarter; before HONEYCOMB there is no ObjectAnimator, so it jumps straight
     * to transparent and moves on at once.
     */
    private void onMapLoadedImpl()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            String alphaMethod = getAlphaMethod();
            // ofInt calls the named setter by reflection, so the name from getAlphaMethod must
            // match an int setter on ImageView.
            ObjectAnimator animation = ObjectAnimator.ofInt(fCrossHair, alphaMethod, 255, 0);
            animation.setDuration(1000);
            animation.addListener(new AnimationStarter());
            animation.start();
        }
        else
        {
            fCrossHair.setAlpha(0);
            onCrosshairFadeOut();
        }
    }

    /**
     * Only onAnimationEnd acts; Android calls it after onAnimationCancel as well, so a cancelled
     * fade still advances the chain.
     */
    @SuppressLint("NewApi")
    private class AnimationStarter implements Animator.AnimatorListener
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            onCrosshairFadeOut();
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    }

    /**
     * Second stage: swaps the crosshair for the lock and plays five animators strictly one after
     * another, taking 2000+2000+2000+3000+2000 = 11000 ms before ScaleStarter fires. In order they
     * fade the lock in, raise gravure from 0 to 100, close from 0 to 1000, key from 0 to 1000,
     * then drop key alpha from 255 to 0.
     */
    private void onCrosshairFadeOut()
    {
        fCrossHair.setVisibility(View.INVISIBLE);
        fLockImageView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            String alphaMethod = getAlphaMethod();
            ObjectAnimator animation0 = ObjectAnimator.ofInt(fLockImageView, alphaMethod, 0, 255);
            animation0.setDuration(2000);

            // These names resolve to setGravureVisiblity, setCloseLevel, setKeyLevel and
            // setKeyAlpha on PadlockDrawable; renaming those setters breaks the animation at
            // runtime, not at compile time.
            ObjectAnimator animation1 = ObjectAnimator.ofInt(fPadlockDrawable, "gravureVisiblity", 0, 100);
            animation1.setDuration(2000);

            ObjectAnimator animation2 = ObjectAnimator.ofInt(fPadlockDrawable, "closeLevel", 0, 1000);
            animation2.setInterpolator(new AccelerateDecelerateInterpolator());
            animation2.setDuration(2000);

            ObjectAnimator animation3 = ObjectAnimator.ofInt(fPadlockDrawable, "keyLevel", 0, 1000);
            animation3.setInterpolator(new AccelerateDecelerateInterpolator());
            animation3.setDuration(3000);

            ObjectAnimator animation4 = ObjectAnimator.ofInt(fPadlockDrawable, "keyAlpha", 255, 0);
            animation4.setDuration(2000);

            AnimatorSet as = new AnimatorSet();
            as.playSequentially(animation0, animation1, animation2, animation3, animation4);
            as.addListener(new ScaleStarter());
            as.start();
        }
        else
        {
            // Applies the same end state as the animated path, all at once.
            fLockImageView.setAlpha(255);
            fPadlockDrawable.setCloseLevel(1000);
            fPadlockDrawable.setKeyLevel(1000);
            fPadlockDrawable.setKeyAlpha(0);
            fPadlockDrawable.setGravureVisiblity(100);
            onScaleStart();
        }
    }

    /**
     * From JELLY_BEAN on, imageAlpha targets ImageView.setImageAlpha; before that, alpha resolves
     * to the int setter ImageView.setAlpha.
     */
    private String getAlphaMethod()
    {
        String alphaMethod;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            alphaMethod = "imageAlpha";
        }
        else
        {
            alphaMethod = "alpha";
        }
        return alphaMethod;
    }

    /**
     * Starts the shrink once the whole AnimatorSet has ended.
     */
    @SuppressLint("NewApi")
    private class ScaleStarter implements Animator.AnimatorListener
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            onScaleStart();
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    }

    /**
     * Third stage: shrinks the lock to a tenth of its size around its own centre (pivot 0.5
     * relative to itself) over 3000 ms; fillAfter keeps it small after the view animation ends
     * instead of snapping back.
     */
    private void onScaleStart()
    {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(3000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new FinalSaveListener());
        fLockImageView.startAnimation(scaleAnimation);
    }

    /**
     * A view-animation listener, unlike the Animator listeners above; saving happens only in
     * onAnimationEnd.
     */
    private class FinalSaveListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            onSaveSynoNor();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    /**
     * Last stage: saves fSealData, clears the design preferences, then asks whether to buy now;
     * the answer arrives in onDialogCommit.
     */
    private void onSaveSynoNor()
    {
        FullSynoNorSaver fullSynoNorSaver = new FullSynoNorSaver();
        fullSynoNorSaver.saveData(fSealData);
        deleteDesignPreferences();

        DialogHelper.showSimpleDialog(this, R.string.txt_dialog_placed_successfully, R.string.txt_buy_now, R.string.txt_buy_later, DIALOG_TAG_PLACE_OK);
    }

    /**
     * Removes the stored design keys so the next design does not start from them; apply writes
     * asynchronously, and removing a key that is absent has no effect.
     */
    private void deleteDesignPreferences()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.remove("PREF_NAME1");
        editor.remove("PREF_NAME2");
        editor.remove("PREF_DATE");
        editor.remove("PREF_FREETEXT");
        editor.remove("PREF_COLOR");

        editor.remove("PREF_FONT_ID");
        editor.remove("PREF_CONJ_ID1");
        editor.remove("PREF_CONJ_ID2");
        editor.remove("PREF_TEMPLATE_ID");
        editor.remove("PREF_LOCK_ID");
        editor.remove("PREF_LAST_CATEGORY");

        editor.apply();
    }

    @Override
    public void onDialogCommit(String dialogTag, Boolean positive)
    {
        // Negative finishes with the lock coordinates and positive opens the payment list; a null
        // answer matches neither branch and leaves the activity open.
        if (DIALOG_TAG_PLACE_OK.equals(dialogTag))
        {
            if(Boolean.FALSE.equals(positive))
            {
                // Finish activity
                ResultCodes.finishWithPlaceDone(this, fLockLocation.latitude, fLockLocation.longitude);
            }
            else if(Boolean.TRUE.equals(positive))
            {
                // Open the payment list
                PaymentListActivity.start(this, REQUEST_PAY);
            }
        }
        else
        {
            super.onDialogCommit(dialogTag, positive);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Paid or not, any return from the payment list finishes with the same place result;
        // resultCode and data are not read.
        if(requestCode == REQUEST_PAY)
        {
            ResultCodes.finishWithPlaceDone(this, fLockLocation.latitude, fLockLocation.longitude);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
