/*
 * Reports the device as rooted when its build tags contain "test-keys" or when any of the listed
 * su binaries or the Superuser package exists on disk.
 */
package org.synonor.padlock.util;

import android.os.Build;

import java.io.File;

public final class RootUtil {

  private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

  public static boolean isDeviceRooted() {
    String tags = Build.TAGS;
    if (tags != null && tags.contains("test-keys")) return true;
    for (String path : SU_PATHS) {
      if (new File(path).exists()) return true;
    }
    return false;
  }
}
