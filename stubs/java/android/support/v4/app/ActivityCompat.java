// Stand-in for the support library's ActivityCompat: the framework's own permission calls.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

  public interface OnRequestPermissionsResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    // There is no fallback below API 23, unlike the library.
    activity.requestPermissions(permissions, requestCode);
  }
}
