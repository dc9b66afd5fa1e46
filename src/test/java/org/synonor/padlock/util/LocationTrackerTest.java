/*
 * Checks under Robolectric how accurate a fix must be before LocationTracker.getFinalLocation
 * returns it, by default and after setCoarse(true).
 */
package org.synonor.padlock.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

  /** A fix of 105 m or better is taken, a worse one waits; in coarse mode up to 130 m is taken. */
  @Test
  public void accuracyRule() {
    LocationTracker tracker = new LocationTracker(RuntimeEnvironment.getApplication());
    // 131 m and 120 m both miss the 105 m bound, so no final location is expected yet.
    tracker.updateLocation(fix(131), LocationTracker.STATUS_LOCATING);
    tracker.updateLocation(fix(120), LocationTracker.STATUS_LOCATING);
    assertNull(tracker.getFinalLocation());
    Location good = fix(105);
    tracker.updateLocation(good, LocationTracker.STATUS_LOCATING);
    // assertSame: the tracker must return the very Location object passed in.
    assertSame(good, tracker.getFinalLocation());

    // A fresh tracker, so the fix accepted above cannot satisfy the coarse checks.
    LocationTracker coarse = new LocationTracker(RuntimeEnvironment.getApplication());
    coarse.setCoarse(true);
    coarse.updateLocation(fix(131), LocationTracker.STATUS_LOCATING);
    // 131 m is one metre over the coarse bound.
    assertNull(coarse.getFinalLocation());
    Location enough = fix(130);
    coarse.updateLocation(enough, LocationTracker.STATUS_LOCATING);
    assertSame(enough, coarse.getFinalLocation());
  }

  private static Location fix(float accuracy) {
    Location location = new Location("gps");
    location.setAccuracy(accuracy);
    return location;
  }
}
