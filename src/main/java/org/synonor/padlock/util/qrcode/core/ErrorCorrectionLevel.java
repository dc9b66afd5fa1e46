package org.synonor.padlock.util.qrcode.core;

/**
 * Error correction levels of a QR code, from L (about 7 % of the code words can be restored) to H
 * (about 30 %).
 */
public enum ErrorCorrectionLevel {

  /**
   * Declared from least to most redundancy, so the ordinal follows that order.
   */
  L,

  M,

  Q,

  H

}
