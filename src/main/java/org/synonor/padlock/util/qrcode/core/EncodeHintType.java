/*
 * Names the options an encoding hint map may carry.
 */
package org.synonor.padlock.util.qrcode.core;

public enum EncodeHintType {

  ERROR_CORRECTION,

  CHARACTER_SET,

  DATA_MATRIX_SHAPE,

  MIN_SIZE,

  MAX_SIZE,

  MARGIN,

  PDF417_COMPACT,

  PDF417_COMPACTION,
  
  PDF417_DIMENSIONS,

  AZTEC_LAYERS

}
