package org.synonor.padlock.ui.mylocation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;

import org.synonor.padlock.R;
import org.synonor.padlock.util.LocationTracker;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.OptionalHintDialog;
import org.synonor.padlock.util.qrcode.QRCodeView;

/**
 * Waits for a good location fix and then shows the signed-in user's position and the time as a
 * QR code, which the creator of a seal scans to add this user as a co-owner.
 */
public class DetermineMyLocationActivity extends CustomizedActivity implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

  private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 101;

  private GoogleApiClient fGoogleApiClient;
  private LocationTracker fLocationTracker;
  private TextView fStatusText;
  private ProgressBar fProgressBar;
  private QRCodeView fQRCodeView;

  public static void start(Activity parent) {
    parent.startActivity(new Intent(parent, DetermineMyLocationActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_determine_my_location);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    fStatusText = findViewById(R.id.txv_location_status);
    fProgressBar = findViewById(R.id.prb_progress_bar);
    fQRCodeView = findViewById(R.id.qrv_my_location);
    fQRCodeView.setOnQRProgressListener(new QRCodeView.OnQRProgressListener() {
      @Override
      public void onQRProgressChanged(boolean isInProgress) {
        fProgressBar.setVisibility(isInProgress ? View.VISIBLE : View.GONE);
      }
    });

    fLocationTracker = new LocationTracker(this);
    updateLocation(null, LocationTracker.STATUS_CONNECTING);

    fGoogleApiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addConnectionCallbacks(this)
        .addApi(LocationServices.API)
        .build();

    OptionalHintDialog.showHint(getSupportFragmentManager(), savedInstanceState,
        OptionalHintDialog.DIALOG_TAG_SHOW_QR_CODE);
  }

  @Override
  public void onConnected(Bundle bundle) {
    // After a restart of the client the code is already shown.
    if (fLocationTracker.getFinalLocation() == null) {
      requestLocationUpdates(true);
    }
  }

  private void requestLocationUpdates(boolean executePermissionRequest) {
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      if (executePermissionRequest) {
        updateLocation(null, LocationTracker.STATUS_REQUESTING_PERMISSION);
        ActivityCompat.requestPermissions(this,
            new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
      } else {
        updateLocation(null, LocationTracker.STATUS_PERMISSION_DENIED);
      }
    } else {
      updateLocation(null, LocationTracker.STATUS_LOCATING);

      LocationRequest locationRequest = new LocationRequest();
      locationRequest.setInterval(1000);
      locationRequest.setFastestInterval(500);
      locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
      LocationServices.FusedLocationApi.requestLocationUpdates(fGoogleApiClient, locationRequest, this);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && fGoogleApiClient.isConnected()) {
      requestLocationUpdates(false);
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    updateLocation(null, LocationTracker.STATUS_CONNECTING);
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    updateLocation(null, LocationTracker.STATUS_CONNECTION_FAILURE);
  }

  @Override
  public void onLocationChanged(Location location) {
    updateLocation(location, LocationTracker.STATUS_LOCATING);
  }

  /**
   * Hands the fix or status to the tracker and shows its status; the first final location
   * becomes the QR code.
   */
  private void updateLocation(Location location, int status) {
    boolean hadFinalLocation = fLocationTracker.getFinalLocation() != null;
    fLocationTracker.updateLocation(location, status);

    fStatusText.setText(fLocationTracker.getStatusText());
    fProgressBar.setVisibility(fLocationTracker.isProcessing() ? View.VISIBLE : View.GONE);

    Location finalLocation = fLocationTracker.getFinalLocation();
    if (!hadFinalLocation && finalLocation != null) {
      LocationServices.FusedLocationApi.removeLocationUpdates(fGoogleApiClient, this);
      showQRCode(finalLocation);
    }
  }

  private void showQRCode(Location location) {
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    MyLocationData data = new MyLocationData(userId, location.getLatitude(), location.getLongitude(),
        System.currentTimeMillis());

    fQRCodeView.setText(new MyLocationSerializer().toText(data));
    fQRCodeView.setVisibility(View.VISIBLE);
  }
}
