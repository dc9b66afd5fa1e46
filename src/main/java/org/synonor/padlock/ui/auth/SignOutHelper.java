package org.synonor.padlock.ui.auth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

import org.synonor.padlock.R;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.ui.main.MainActivity;
import org.synonor.padlock.util.activity.CustomizedActivity;

/**
 * Helper class to handle logout
 */
public class SignOutHelper {

  private final CustomizedActivity fParent;

  public SignOutHelper(CustomizedActivity parent) {
    fParent = parent;
  }



  /**
   * MainActivity restarts its services, other screens close with RESULT_CODE_LOGOUT, and
   * SignInActivity stays open.
   */
  protected void onLogoutDone() {
    if (fParent instanceof MainActivity) {
      ((MainActivity) fParent).maybeStartInitServices();
    } else if (!(fParent instanceof SignInActivity)) {
      fParent.setResult(ResultCodes.RESULT_CODE_LOGOUT);
      fParent.finish();
    }
  }


  public void signOut() {
    // Firebase sign out
    FirebaseAuth auth = FirebaseAuth.getInstance();

    FirebaseUser user = auth.getCurrentUser();
    if (user == null) {
      onLogoutDone();
    } else {
      auth.signOut();
      boolean logoutDone = true;
      List<String> providers = user.getProviders();
      // Only a sole "google.com" provider also needs a Google sign-out; in every other case,
      // including several providers, the Firebase sign-out is enough.
      if (providers != null && providers.size() == 1) {
        String provider = providers.get(0);
        if ("google.com".equals(provider)) {
          logoutDone = false;
          googleSignOut();
        } else if ("password".equals(provider)) {
          // nothing special
        }
      }
      if (logoutDone) {
        onLogoutDone();
      }
    }
  }



  /**
   * A separate client is built and connected here because signOut can only run once the client is
   * connected.
   */
  private void googleSignOut() {
    // Configure sign-in to request the user's ID, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(fParent.getResources().getString(R.string.default_web_client_id))
        .requestEmail()
        .build();
    SignOutConnectionCallbacks callbacks = new SignOutConnectionCallbacks();
    GoogleApiClient  apiClient = new GoogleApiClient.Builder(fParent)
        .addConnectionCallbacks(callbacks)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
    callbacks.setGoogleApiClient(apiClient);
    apiClient.connect();
  }




  private class SignOutConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, ResultCallback<Status> {

    private GoogleApiClient fApiClient;

    @Override
    public void onConnected(@Nullable Bundle bundle) {
      Auth.GoogleSignInApi.signOut(fApiClient).setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    public void setGoogleApiClient(GoogleApiClient apiClient) {
      fApiClient = apiClient;
    }

    @Override
    public void onResult(@NonNull Status status) {
      // The client has done its one job. Firebase is signed out already, so the parent is told
      // whatever the Google status.
      fApiClient.disconnect();
      onLogoutDone();
    }
  }




}
