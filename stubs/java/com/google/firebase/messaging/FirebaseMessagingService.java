// Stand-in for Firebase Cloud Messaging FirebaseMessagingService: delivery as an Intent started to the app's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.Map;

public class FirebaseMessagingService extends Service {

  private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

  /**
   * The messaging server's side: sends a data message to the service that the app registers for
   * com.google.firebase.MESSAGING_EVENT, if it has one.
   */
  public static void send(Context context, Map<String, String> data) {
    Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
    ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
    if (info == null) {
      return;
    }
    intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
    for (Map.Entry<String, String> entry : data.entrySet()) {
      intent.putExtra(entry.getKey(), entry.getValue());
    }
    context.startService(intent);
  }

  public void onMessageReceived(RemoteMessage message) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
      // This runs on the main thread here; Firebase calls onMessageReceived on a background
      // thread.
      onMessageReceived(new RemoteMessage(intent.getExtras()));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
