/*
 * Holds the layout of one padlock: size, layer offsets, bow and key shift vectors, text area,
 * thumb anchor, brightness values and default text color, read from JSON through AbstractMetaData.
 * Non-negative lock ids read lock.json from that lock's folder under locks in the app's files
 * directory; a negative id reads the bundled raw lock data that PadlockDrawable uses as its
 * fallback.
 */
package org.synonor.padlock.resources.padlock;

import android.content.Context;
import android.graphics.Point;

import java.io.File;

import org.json.JSONObject;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.firebase.util.IntSize;
import org.synonor.padlock.resources.colors.ColorData;
import org.synonor.padlock.util.resources.AbstractMetaData;

public class PadlockMetaData extends AbstractMetaData {
  private final int fLockId;
  private Point fBackgroud, fBow, fForeground, fBowShift, fKey, fKeyShift;
  private IntSize fSize;
  private IntRect fTextArea;
  private float[] fThumbAnchor, fBrightness;
  private int fDefaultTextColor;

  /**
   * A missing lock.json only marks the data invalid, leaving every layout field null.
   */
  public PadlockMetaData(Context context, int lockId) {
    super(context);
    this.fLockId = lockId;
    if (lockId >= 0) {
      File resourceRoot = new File(fContext.getFilesDir(), "locks");
      File resourceDir = new File(resourceRoot, Integer.toString(fLockId));
      File localFile = new File(resourceDir, "lock.json");
      if (!localFile.exists()) {
        fIsValid = false;
      } else {
        loadMetaFromFile(localFile);
      }
    } else {
      loadMetaFromRaw(R.raw.lock);
    }
  }

  /**
   * textColor is required, since JSONObject.getString throws when it is missing, and the exception
   * leaves this method.
   */
  @Override
  protected void loadMetaFromJSON(JSONObject obj) throws Exception {
    fSize = getSize(obj, "size");
    fBackgroud = getPoint(obj, "background");
    fBow = getPoint(obj, "bow");
    fForeground = getPoint(obj, "foreground");
    fBowShift = getPoint(obj, "bowShift");
    fTextArea = getRect(obj, "textArea");
    fKey = getPoint(obj, "key");
    fKeyShift = getPoint(obj, "keyShift");
    fThumbAnchor = getFloatPair(obj, "thumbAnchor");
    fBrightness = getFloatArray(obj, "brightness");
    String color = obj.getString("textColor");
    fDefaultTextColor = ColorData.toColor(color);
  }

  public int getDefaultTextColor() {
    return fDefaultTextColor;
  }

  public IntSize getSize() {
    return fSize;
  }

  public Point getBackgroud() {
    return fBackgroud;
  }

  public Point getBow() {
    return fBow;
  }

  public Point getForeground() {
    return fForeground;
  }

  public Point getBowShift() {
    return fBowShift;
  }

  public Point getKey() {
    return fKey;
  }

  public Point getKeyShift() {
    return fKeyShift;
  }

  public IntRect getTextArea() {
    return fTextArea;
  }

  public float[] getThumbAnchor() {
    return fThumbAnchor;
  }

  public float[] getBrightness() {
    return fBrightness;
  }
}
