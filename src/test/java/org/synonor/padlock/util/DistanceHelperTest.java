/*
 * Checks the two-line text convertToDistanceAndBearing builds from a distance in metres and a
 * bearing in degrees.
 */
package org.synonor.padlock.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistanceHelperTest {

  /** The "too far" hint names the nearest of the eight directions. */
  @Test
  public void directionIsTheNearestOfEight() {
    Resources r = RuntimeEnvironment.getApplication().getResources();
    // 40° is 5° from NE, -1° is nearest N, and 200° is 20° from S but 25° from SW. 1234 m reads as
    // 1.2 km, while 350 m stays in metres.
    assertEquals("1.2 km\nNE", DistanceHelper.convertToDistanceAndBearing(r, 1234f, 40f));
    assertEquals("350 m\nN", DistanceHelper.convertToDistanceAndBearing(r, 350f, -1f));
    assertEquals("12 km\nS", DistanceHelper.convertToDistanceAndBearing(r, 12345f, 200f));
  }
}
