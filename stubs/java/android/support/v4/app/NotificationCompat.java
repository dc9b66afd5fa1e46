// Stand-in for the support library's NotificationCompat: Builder over the framework's Notification.Builder, on a default channel.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

  public static class Builder {
    private static final String CHANNEL_ID = "default";
    private final Notification.Builder mBuilder;

    /** Android 8 and later show no notification without a channel, so one default channel is made here. */
    public Builder(Context context) {
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
      mBuilder = new Notification.Builder(context, CHANNEL_ID);
    }

    public Builder setSmallIcon(int icon) { mBuilder.setSmallIcon(icon); return this; }
    public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }
    public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }
    public Builder setAutoCancel(boolean autoCancel) { mBuilder.setAutoCancel(autoCancel); return this; }
    public Builder setDefaults(int defaults) { mBuilder.setDefaults(defaults); return this; }
    public Builder setLights(int argb, int onMs, int offMs) { mBuilder.setLights(argb, onMs, offMs); return this; }
    public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }
    public Notification build() { return mBuilder.build(); }
  }
}
