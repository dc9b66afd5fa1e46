package org.synonor.padlock.ui.mylocation;

import org.json.JSONException;
import org.json.JSONObject;

import org.synonor.padlock.util.StringCipher;

/**
 * Turns MyLocationData into the text of a QR code and back. The text is encrypted, so a code
 * can't be written by hand.
 */
public class MyLocationSerializer {

  private static final String KEY_USER_ID = "u";
  private static final String KEY_LAT = "lat";
  private static final String KEY_LNG = "lng";
  private static final String KEY_TIME = "t";

  private final StringCipher fCipher = new StringCipher();

  public String toText(MyLocationData data) {
    try {
      JSONObject json = new JSONObject();
      json.put(KEY_USER_ID, data.userId);
      json.put(KEY_LAT, data.lat);
      json.put(KEY_LNG, data.lng);
      json.put(KEY_TIME, data.time);
      return fCipher.encrypt(json.toString());
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Returns null for any text that is not such a code.
   */
  public MyLocationData fromText(String text) {
    String plain = fCipher.decrypt(text);
    if (plain == null) {
      return null;
    }
    try {
      JSONObject json = new JSONObject(plain);
      return new MyLocationData(json.getString(KEY_USER_ID), json.getDouble(KEY_LAT),
          json.getDouble(KEY_LNG), json.getLong(KEY_TIME));
    } catch (JSONException e) {
      return null;
    }
  }
}
