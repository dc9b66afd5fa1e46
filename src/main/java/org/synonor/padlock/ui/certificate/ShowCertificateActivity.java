/*
 * Shows a padlock's certificate and lets the user share it. start passes a seal id. onStart
 * attaches a PadlockService for that id with this activity as the callback, and each onDataChanged
 * starts a CertificateProducer run whose outcome arrives in onCertificateProduced or
 * onCertificateProductionError. onStop detaches the loader and cancels a pending run, so the next
 * onStart reloads and redraws. The share menu item sends the produced PNG once fData is set.
 */
package org.synonor.padlock.ui.certificate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.ui.certificate.CertificateProducer.CertificateData;
import org.synonor.padlock.ui.certificate.CertificateProducer.CertificateProductionProcess;
import org.synonor.padlock.util.ZoomableImageView;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

public class ShowCertificateActivity extends CustomizedActivity implements CertificateProducer.CertificateProducerCallback, DataLoadCallback<PadlockAccess> {
    public static final int REQUEST_CODE_SHARE = 28;
    private static final String PARAM_LOVE_SEAL_ID = "PARAM_LOVE_SEAL_ID";

    private String fSealId;
    private PadlockService fPadlockLoader;
    private ZoomableImageView fImageView;
    private ProgressBar fProgressBar;
    private CertificateProductionProcess fProductionProcess;
    private CertificateData fData;

    /**
     * Opened for a result with request code 0, carrying the seal id as an intent extra.
     */
    public static void start(Activity parent, String sealId) {
        Intent intent = new Intent(parent, ShowCertificateActivity.class);
        intent.putExtra(PARAM_LOVE_SEAL_ID, sealId);
        parent.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the extras that start puts into the intent.
        this.fSealId = getIntent().getExtras().getString(PARAM_LOVE_SEAL_ID);

        setContentView(R.layout.activity_show_certificate);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.fImageView = findViewById(R.id.ivt_imageview);
        fProgressBar = findViewById(R.id.prb_progress_bar);

        this.fPadlockLoader = new PadlockService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown on each start and hidden when a production finishes, fails or is cancelled in
        // onStop.
        fProgressBar.setVisibility(View.VISIBLE);
        fPadlockLoader.attach(fSealId, this);
    }

    @Override
    protected void onStop() {
        // Detaching stops further data callbacks for this id. Cancelling then suppresses the
        // callback of a run still in progress, so it does not reach the views after the stop.
        fPadlockLoader.detach(fSealId);
        if (fProductionProcess != null) {
            fProductionProcess.cancelCertificateProduction();
            fProductionProcess = null;

            fProgressBar.setVisibility(View.INVISIBLE);
        }
        super.onStop();
    }

    @Override
    public void onDataChanged(String dataId, PadlockAccess data) {

        // Each data change starts a new production; a task still running is cancelled, so only
        // the newest one reports back.
        if (fProductionProcess != null) {
            fProductionProcess.cancelCertificateProduction();
        }
        CertificateProducer producer = new CertificateProducer(this);
        fProductionProcess = producer.produce(data, this);
    }

    @Override
    public void onDataUnknown(String dataId) {
        // The activity ends when the loader does not know the seal id.
        finish();
    }

    @Override
    public void onDataLoadingCanceled(String dataId, DatabaseError error) {
        // A cancel with an error shows a dialog tagged "DIALOG_TAG_FINISH"; a cancel without one
        // just finishes.
        if (error != null) {
            DialogHelper.showOkDialog(this, error, "DIALOG_TAG_FINISH");
        } else {
            finish();
        }
    }

    @Override
    public void onCertificateProduced(CertificateData data) {
        fProgressBar.setVisibility(View.INVISIBLE);
        // Clearing the handle marks that no run is pending, so onStop skips the cancel; fData
        // keeps the latest result for sharing.
        fProductionProcess = null;
        fData = data;
        fImageView.setImageBitmap(fData.bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_certificate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_share) {
            share();
            result = true;
        }

        // Items other than share go to the superclass.
        if (!result)
        result = super.onOptionsItemSelected(item);

        return result;
    }


    @Override
    public void onCertificateProductionError(Exception e) {

        fProgressBar.setVisibility(View.INVISIBLE);
        fProductionProcess = null;

        // Uses the same dialog tag as the load error.
        DialogHelper.showOkDialog(this, R.string.txt_failed_to_produce_certificate, "DIALOG_TAG_FINISH");
    }

    private void share() {

        // Does nothing until a certificate has been produced. The cache file has a fixed name, so
        // the image written last is the one sent.
        if (fData != null) {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/png");

            // A file Uri into the app's external cache; the subject, text and chooser title come
            // from string resources.
            Uri fileUri = Uri.fromFile(fData.imageFile);

            sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

            Resources r = getResources();
            String theText = r.getString(R.string.txt_share_text);
            String theSubject = r.getString(R.string.txt_share_subject);
            CharSequence theChooserTitle = r.getText(R.string.txt_share_choosertitle);

            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, theSubject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, theText);

            // The chooser is started for a result with REQUEST_CODE_SHARE.
            startActivityForResult(Intent.createChooser(sharingIntent, theChooserTitle), REQUEST_CODE_SHARE);
        }
    }
}
