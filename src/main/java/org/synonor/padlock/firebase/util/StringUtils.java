/*
 * String helpers that accept null; isEmpty treats null and a zero-length string alike.
 */
package org.synonor.padlock.firebase.util;

public final class StringUtils {

  /**
   * Null-safe equality: two nulls are equal.
   */
  public static boolean areEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }
}
