package org.synonor.padlock.util;

/**
 * Length limits of a text field; a minLen of 0 makes the field optional.
 */
public class RequiredStringSize {

  public final int minLen;
  /**
   * Both bounds are kept as given and never checked against each other.
   */
  public final int maxLen;

  public RequiredStringSize(int minLen, int maxLen) {
    this.minLen = minLen;
    this.maxLen = maxLen;
  }
}
