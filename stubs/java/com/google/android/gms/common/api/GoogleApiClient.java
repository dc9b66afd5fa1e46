// Stand-in for Play services' GoogleApiClient (a device service, plain): connects at once (on the main looper) and never fails.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  /** Called on disconnect, so that what was registered through the client ends with it. */
  public interface DisconnectHook {
    void onDisconnect(GoogleApiClient client);
  }

  private final Context fContext;
  private final List<ConnectionCallbacks> fCallbacks;
  private final List<DisconnectHook> fDisconnectHooks = new ArrayList<>();
  private boolean fConnected;
  private boolean fConnecting;

  private GoogleApiClient(Builder builder) {
    fContext = builder.fContext;
    fCallbacks = builder.fCallbacks;
  }

  public Context getContext() {
    return fContext;
  }

  public void connect() {
    if (fConnected || fConnecting) {
      return;
    }
    fConnecting = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (fConnecting) {
        fConnecting = false;
        fConnected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<>(fCallbacks)) {
          callbacks.onConnected(null);
        }
      }
    });
  }

  public void disconnect() {
    fConnecting = false;
    if (fConnected) {
      fConnected = false;
      for (DisconnectHook hook : new ArrayList<>(fDisconnectHooks)) {
        hook.onDisconnect(this);
      }
      fDisconnectHooks.clear();
    }
  }

  public boolean isConnected() {
    return fConnected;
  }

  public void addDisconnectHook(DisconnectHook hook) {
    fDisconnectHooks.add(hook);
  }

  public static final class Builder {
    private final Context fContext;
    private final List<ConnectionCallbacks> fCallbacks = new ArrayList<>();
    private Activity fAutoManaged;

    public Builder(Context context) {
      fContext = context;
    }

    /** Connects in the activity's onStart and disconnects in its onStop. */
    public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
      fAutoManaged = activity;
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      fCallbacks.add(callbacks);
      return this;
    }

    /**
     * The listener is dropped, so onConnectionFailed is never called here, whereas the real client
     * reports failed connections to it.
     */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    /**
     * Ignored, as is the two-argument form: the client keeps no APIs, and build accepts a builder
     * with none, unlike the real builder.
     */
    public Builder addApi(Api<?> api) {
      return this;
    }

    public <O> Builder addApi(Api<O> api, O options) {
      return this;
    }

    public GoogleApiClient build() {
      final GoogleApiClient client = new GoogleApiClient(this);
      if (fAutoManaged != null) {
        final Activity activity = fAutoManaged;
        activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleHook(activity, client));
      }
      return client;
    }
  }

  private static final class LifecycleHook implements Application.ActivityLifecycleCallbacks {
    private final Activity fActivity;
    private final GoogleApiClient fClient;

    LifecycleHook(Activity activity, GoogleApiClient client) {
      fActivity = activity;
      fClient = client;
    }

    @Override
    public void onActivityStarted(Activity activity) {
      if (activity == fActivity) {
        fClient.connect();
      }
    }

    @Override
    public void onActivityStopped(Activity activity) {
      if (activity == fActivity) {
        fClient.disconnect();
      }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      if (activity == fActivity) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
      }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
  }
}
