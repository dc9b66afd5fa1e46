/*
 * Renders a padlock as stacked bitmap layers (background, bow, optional key, foreground) placed by
 * PadlockMetaData, with an optional FormalDrawable engraving painted on top. Layer images come
 * from files stored per lock id or from bundled resources, and the whole lock switches to bundled
 * metadata and images when the metadata is corrupt or any layer fails to load. Engraving setters
 * store the value, tell the current FormalDrawable to refresh, then invalidate; this class is also
 * that template's data source. Close and key levels from 0 to 1000 slide the bow and key by a
 * fraction of their shift vectors. fromPadlockAccess and getAccessData map to and from
 * PadlockAccess.
 */
package org.synonor.padlock.resources.padlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.io.File;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.formal.FormalAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.resources.init.TypefaceCache;
import org.synonor.padlock.resources.template.FormalDrawable;
import org.synonor.padlock.resources.template.FormalDrawableDataSouce;

public class PadlockDrawable extends Drawable implements FormalDrawableDataSouce {
  /**
   * Levels are permille of the shift vectors: closed moves the bow by its full bowShift and opened
   * leaves it in place; key in is unshifted and key out uses the full keyShift.
   */
  public static final int LEVEL_CLOSED = 1000;
  public static final int LEVEL_OPENED = 0;
  public static final int LEVEL_KEY_IN = 0;
  public static final int LEVEL_KEY_OUT = 1000;

  /**
   * Defaults are key in and opened, so the initial shift vectors are zero.
   */
  private int fKeyLevel = LEVEL_KEY_IN;
  private int fCloseLevel = LEVEL_OPENED;
  /**
   * fAlpha is applied to every layer; the key layer gets the smaller of fAlpha and fKeyAlpha.
   */
  private int fAlpha = 255, fKeyAlpha = 255;
  private int fGravureColor = Color.BLACK; /* solid black */
  private int fGravureVisibility = 100;
  private final Context fContext;
  private final boolean fDrawKey;
  private int fLockId, fFontId, fConjId1, fConjId2;
  private Point fBowShiftVector, fKeyShiftVector;
  private PadlockMetaData fPadlockMetaData;
  private ChildDrawable fBackground, fBow, fKey, fForeground;
  private FormalDrawable fFormalDrawable;
  private Typeface fTypeface;
  /**
   * A null fNoAccessText means the engraving is readable; getTemplateColor switches to the lock's
   * default text color when it is non-null.
   */
  private String fFreeText, fName1, fName2, fDate, fNoAccessText;
  private boolean fUseClosedSize;

  public PadlockDrawable(Context context, int lockId) {
    this(context, lockId, false);
  }

  /**
   * Loads metadata for lockId, then each layer; corrupt metadata or any layer that failed to
   * decode (the key counts only when drawKey is set) replaces everything with the fallback lock,
   * while fLockId keeps the requested id.
   */
  public PadlockDrawable(Context context, int lockId, boolean drawKey) {
    fContext = context;
    fDrawKey = drawKey;
    fLockId = lockId;
    fPadlockMetaData = new PadlockMetaData(fContext, lockId);
    if (fPadlockMetaData.isCorrupt()) {
      loadFallback();
    } else {
      fBowShiftVector = getBowShiftVector(fCloseLevel);
      fKeyShiftVector = getKeyShiftVector(fKeyLevel);
      fBackground = createChildDrawable("background.png", fPadlockMetaData.getBackgroud());
      fBow = createChildDrawable("bow.png", fPadlockMetaData.getBow());
      if (fDrawKey) {
        fKey = createChildDrawable("key.png", fPadlockMetaData.getKey());
      }
      fForeground = createChildDrawable("foreground.png", fPadlockMetaData.getForeground());
      if (!fBackground.isValid() || !fBow.isValid() || !fForeground.isValid() || (fDrawKey && !fKey.isValid())) {
        loadFallback();
      }
    }
    // The typeface starts as font 0 and no template is attached; setFontId and setTemplateId
    // change them later.
    fTypeface = TypefaceCache.getTypeface(fContext, 0);
    fFormalDrawable = null;
  }

  public static PadlockDrawable fromPadlockAccess(Context context, PadlockAccess padlockAccess) {
    return fromPadlockAccess(context, padlockAccess, false);
  }

  /**
   * Needs host and engraving access on padlockAccess; a null formal access leaves the engraving
   * fields at their defaults.
   */
  public static PadlockDrawable fromPadlockAccess(Context context, PadlockAccess padlockAccess, boolean drawKey) {
    HostAccess hostAccess = padlockAccess.getHostAccess();
    PadlockDrawable result = new PadlockDrawable(context, hostAccess.getPadlockId(), drawKey);
    result.setFormalAccess(padlockAccess.getEngravingAccess().getFormalAccess());
    return result;
  }

  /**
   * Null access is ignored. setTemplateId runs after the other setters, so their values are
   * already stored when the new template is built with this drawable as its source; the earlier
   * setters only notify the template being replaced.
   */
  public void setFormalAccess(FormalAccess access) {
    if (access != null) {
      setFreeText(access.getFreeText());
      setFontId(access.getFontId());
      setGravureColor(access.getGravureColor());
      setName1(access.getName1());
      setName2(access.getName2());
      setDate(access.getDate());
      setTemplateId(access.getTemplateId());
      setConjId1(access.getConjId1());
      setConjId2(access.getConjId2());
    }
  }

  /**
   * Writes this drawable's state into dest and returns it; texts the current template has no slot
   * for are written as null through the getAvailable getters, and without a template the template
   * id written is -1.
   */
  @NonNull
  public PadlockAccess getAccessData(PadlockAccess dest) {
    HostAccess hostAccess = dest.getHostAccess();
    hostAccess.setPadlockId(getLockId());
    FormalAccess formalAccess = dest.getEngravingAccess().getFormalAccess();
    if (formalAccess != null) {
      formalAccess.setFreeText(getAvailableFreeText());
      formalAccess.setFontId(getFontId());
      formalAccess.setGravureColor(getGravureColor());
      formalAccess.setName1(getAvailableName1());
      formalAccess.setName2(getAvailableName2());
      formalAccess.setDate(getAvailableDate());
      formalAccess.setTemplateId(getTemplateId());
      formalAccess.setConjId1(getConjId1());
      formalAccess.setConjId2(getConjId2());
    }
    return dest;
  }

  /**
   * Switches to metadata id -1 (the bundled raw data) and bundled images; if even that metadata is
   * corrupt the drawable cannot be built and IllegalStateException is thrown.
   */
  private void loadFallback() {
    fPadlockMetaData = new PadlockMetaData(fContext, -1);
    if (fPadlockMetaData.isCorrupt()) {
      throw new IllegalStateException();
    } else {
      // Recomputed because the vectors depend on the new metadata's bowShift and keyShift.
      fBowShiftVector = getBowShiftVector(fCloseLevel);
      fKeyShiftVector = getKeyShiftVector(fKeyLevel);
      fBackground = createChildDrawable(R.drawable.background, fPadlockMetaData.getBackgroud());
      fBow = createChildDrawable(R.drawable.bow, fPadlockMetaData.getBow());
      if (fDrawKey) {
        fKey = createChildDrawable(R.drawable.key, fPadlockMetaData.getKey());
      }
      fForeground = createChildDrawable(R.drawable.foreground, fPadlockMetaData.getForeground());
    }
  }

  /**
   * True forces the bow to the closed level, but false does not reopen it; draw and
   * getIntrinsicHeight then crop a band of bowShift.y pixels at the top.
   */
  public void setUseClosedSize(boolean closedSize) {
    if (closedSize) {
      setCloseLevel(LEVEL_CLOSED);
    }
    fUseClosedSize = closedSize;
  }

  public void setFormalDrawable(FormalDrawable painter) {
    fFormalDrawable = painter;
    invalidateSelf();
  }

  /**
   * Builds a drawable for another lock that keeps this one's key setting, engraving values and
   * closed-size mode; the template is recreated against the new drawable rather than shared.
   */
  public PadlockDrawable createNewDrawable(Context context, int lockId) {
    PadlockDrawable result = new PadlockDrawable(context, lockId, fDrawKey);
    result.setFontId(fFontId);
    result.setGravureColor(fGravureColor);
    result.setFreeText(fFreeText);
    result.setName1(fName1);
    result.setName2(fName2);
    result.setDate(fDate);
    result.setConjId1(fConjId1);
    result.setConjId2(fConjId2);
    result.setUseClosedSize(fUseClosedSize);
    FormalDrawable newFormalDrawable;
    if (fFormalDrawable != null) {
      newFormalDrawable = fFormalDrawable.createNewTemplateDrawable(result);
    } else {
      newFormalDrawable = null;
    }
    result.setFormalDrawable(newFormalDrawable);
    return result;
  }

  /**
   * Only touches the key layer when it exists; the applied alpha is capped by the overall alpha,
   * e.g. fAlpha 128 with keyAlpha 255 gives 128.
   */
  public void setKeyAlpha(int keyAlpha) {
    if (fKeyAlpha != keyAlpha) {
      fKeyAlpha = keyAlpha;
      if (fKey != null) {
        fKey.fBitmap.setAlpha(Math.min(fAlpha, fKeyAlpha));
        invalidateSelf();
      }
    }
  }

  public void setFontId(int fontId) {
    fFontId = fontId;
    fTypeface = TypefaceCache.getTypeface(fContext, fontId);
    if (fFormalDrawable != null) {
      fFormalDrawable.updateTypeFace();
    }
    invalidateSelf();
  }

  public int getFontId() {
    return fFontId;
  }

  /**
   * Unlike the text setters, an unchanged color skips the template update and the redraw.
   */
  public void setGravureColor(int color) {
    if (color != fGravureColor) {
      fGravureColor = color;
      if (fFormalDrawable != null) {
        fFormalDrawable.updateGravureColor();
      }
      invalidateSelf();
    }
  }

  public int getGravureColor() {
    return fGravureColor;
  }

  /**
   * Text color for the template: the chosen gravure color while readable, the lock's default text
   * color once a no-access text is set.
   */
  public int getTemplateColor() {
    return fNoAccessText == null ? fGravureColor : fPadlockMetaData.getDefaultTextColor();
  }

  public void setFreeText(String freeText) {
    fFreeText = freeText;
    if (fFormalDrawable != null) {
      fFormalDrawable.updateFreeText();
    }
    invalidateSelf();
  }

  /**
   * Returns the free text only if the current template has a free-text slot, otherwise null; the
   * name and date variants below follow the same rule, while the plain getters return the stored
   * value regardless.
   */
  public String getAvailableFreeText() {
    return fFormalDrawable != null && fFormalDrawable.hasFreeText() ? fFreeText : null;
  }

  public String getFreeText() {
    return fFreeText;
  }

  public void setName1(String name1) {
    fName1 = name1;
    if (fFormalDrawable != null) {
      fFormalDrawable.updateName1();
    }
    invalidateSelf();
  }

  public String getAvailableName1() {
    return fFormalDrawable != null && fFormalDrawable.hasName1() ? fName1 : null;
  }

  public String getName1() {
    return fName1;
  }

  public void setName2(String name2) {
    fName2 = name2;
    if (fFormalDrawable != null) {
      fFormalDrawable.updateName2();
    }
    invalidateSelf();
  }

  public String getAvailableName2() {
    return fFormalDrawable != null && fFormalDrawable.hasName2() ? fName2 : null;
  }

  public String getName2() {
    return fName2;
  }

  public void setDate(String date) {
    fDate = date;
    if (fFormalDrawable != null) {
      fFormalDrawable.updateDate();
    }
    invalidateSelf();
  }

  public String getAvailableDate() {
    return fFormalDrawable != null && fFormalDrawable.hasDate() ? fDate : null;
  }

  public String getDate() {
    return fDate;
  }

  public void setConjId1(int conjId) {
    fConjId1 = conjId;
    if (fFormalDrawable != null) {
      fFormalDrawable.updateConj1();
    }
    invalidateSelf();
  }

  public int getConjId1() {
    return fConjId1;
  }

  public void setConjId2(int conjId) {
    fConjId2 = conjId;
    if (fFormalDrawable != null) {
      fFormalDrawable.updateConj2();
    }
    invalidateSelf();
  }

  public int getConjId2() {
    return fConjId2;
  }

  public void setGravureVisiblity(int gravureVisiblility) {
    fGravureVisibility = gravureVisiblility;
    if (fFormalDrawable != null) {
      fFormalDrawable.updateGravureVisibility();
    }
    invalidateSelf();
  }

  public int getGravureVisibility() {
    return fGravureVisibility;
  }

  public void setNoAccessText(String noAccessText) {
    fNoAccessText = noAccessText;
    if (fFormalDrawable != null) {
      fFormalDrawable.updateNoAccessText();
    }
    invalidateSelf();
  }

  /**
   * Always builds a new template, even for the current id, and replaces the old one through
   * setFormalDrawable.
   */
  public void setTemplateId(int templateId) {
    FormalDrawable template = new FormalDrawable(fContext, this, templateId);
    setFormalDrawable(template);
  }

  /**
   * -1 stands for no template.
   */
  public int getTemplateId() {
    return fFormalDrawable == null ? -1 : fFormalDrawable.getTemplateId();
  }

  /**
   * Scales bowShift by level/1000 with integer division; e.g. bowShift (0, 40) gives (0, 20) at
   * level 500 and (0, 13) at level 333.
   */
  private Point getBowShiftVector(int level) {
    Point bowShift = fPadlockMetaData.getBowShift();
    return new Point(bowShift.x * level / 1000, bowShift.y * level / 1000);
  }

  private Point getKeyShiftVector(int level) {
    Point keyShift = fPadlockMetaData.getKeyShift();
    return new Point(keyShift.x * level / 1000, keyShift.y * level / 1000);
  }

  /**
   * fCloseLevel is stored either way, but a redraw happens only when the truncated shift vector
   * actually moves.
   */
  public void setCloseLevel(int closeLevel) {
    if (fCloseLevel != closeLevel) {
      fCloseLevel = closeLevel;
      Point newShiftVector = getBowShiftVector(closeLevel);
      if (!newShiftVector.equals(fBowShiftVector)) {
        fBowShiftVector = newShiftVector;
        invalidateSelf();
      }
    }
  }

  public int getCloseLevel() {
    return fCloseLevel;
  }

  /**
   * Same rule as setCloseLevel for the key's shift; the vector is only drawn when fDrawKey is set.
   */
  public void setKeyLevel(int keyLevel) {
    if (fKeyLevel != keyLevel) {
      fKeyLevel = keyLevel;
      Point newShiftVector = getKeyShiftVector(keyLevel);
      if (!newShiftVector.equals(fKeyShiftVector)) {
        fKeyShiftVector = newShiftVector;
        invalidateSelf();
      }
    }
  }

  /**
   * Resource variant used by loadFallback; any failure in decoding or wrapping yields an empty
   * ChildDrawable that isValid reports as invalid.
   */
  private ChildDrawable createChildDrawable(int resourceId, Point offset) {
    try {
      Bitmap bitmap = BitmapFactory.decodeResource(fContext.getResources(), resourceId);
      return getChildDrawable(offset, bitmap);
    } catch (Throwable e) {
      return new ChildDrawable();
    }
  }

  /**
   * Prefers the lock's own file and otherwise maps the four known names to bundled images; an
   * unknown name throws and, like a failed decode whose null bitmap fails in getChildDrawable,
   * ends in an empty ChildDrawable.
   */
  private ChildDrawable createChildDrawable(String fileName, Point offset) {
    try {
      Bitmap bitmap;
      File bitmapFile = getLocalLockFile(fileName);
      if (bitmapFile != null) {
        bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
      } else if ("background.png".equals(fileName)) {
        bitmap = BitmapFactory.decodeResource(fContext.getResources(), R.drawable.background);
      } else if ("bow.png".equals(fileName)) {
        bitmap = BitmapFactory.decodeResource(fContext.getResources(), R.drawable.bow);
      } else if ("key.png".equals(fileName)) {
        bitmap = BitmapFactory.decodeResource(fContext.getResources(), R.drawable.key);
      } else if ("foreground.png".equals(fileName)) {
        bitmap = BitmapFactory.decodeResource(fContext.getResources(), R.drawable.foreground);
      } else {
        throw new IllegalArgumentException();
      }
      return getChildDrawable(offset, bitmap);
    } catch (Throwable e) {
      return new ChildDrawable();
    }
  }

  /**
   * Places the bitmap at its metadata offset with its own pixel size, e.g. offset (10, 20) and a
   * 100x50 bitmap give bounds from 10,20 to 110,70.
   */
  @NonNull
  private ChildDrawable getChildDrawable(Point offset, Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    BitmapDrawable bd = new BitmapDrawable(fContext.getResources(), bitmap);
    bd.setBounds(offset.x, offset.y, offset.x + width, offset.y + height);
    return new ChildDrawable(bd, width, height);
  }

  /**
   * Looks in locks/<lockId>/ under the app's files directory and returns null when the file is
   * absent.
   */
  public File getLocalLockFile(String fileName) {
    File resourceRoot = new File(fContext.getFilesDir(), "locks");
    File resourceDir = new File(resourceRoot, Integer.toString(fLockId));
    File localFile = new File(resourceDir, fileName);
    if (!localFile.exists()) {
      localFile = null;
    }
    return localFile;
  }

  /**
   * Layers are drawn back to front, so the foreground covers the bow and key and the engraving
   * sits on top. In closed-size mode the canvas is moved up by bowShift.y first and moved back
   * afterwards, leaving the caller's canvas as it was.
   */
  @Override
  public void draw(@NonNull Canvas canvas) {
    if (fUseClosedSize) {
      float yShift = -fPadlockMetaData.getBowShift().y;
      canvas.translate(0, yShift);
    }
    fBackground.draw(canvas);
    fBow.draw(canvas, fBowShiftVector);
    if (fDrawKey) {
      fKey.draw(canvas, fKeyShiftVector);
    }
    fForeground.draw(canvas);
    if (fFormalDrawable != null) {
      fFormalDrawable.draw(canvas);
    }
    if (fUseClosedSize) {
      float yShift = fPadlockMetaData.getBowShift().y;
      canvas.translate(0, yShift);
    }
  }

  /**
   * Applies alpha to every layer on each call but redraws only when the value changed.
   */
  @Override
  public void setAlpha(int alpha) {
    fBackground.fBitmap.setAlpha(alpha);
    fBow.fBitmap.setAlpha(alpha);
    if (fKey != null) {
      fKey.fBitmap.setAlpha(Math.min(alpha, fKeyAlpha));
    }
    fForeground.fBitmap.setAlpha(alpha);
    if (fAlpha != alpha) {
      fAlpha = alpha;
      invalidateSelf();
    }
  }

  /**
   * One filter is shared by all bitmap layers; the template is not filtered here.
   */
  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    fBackground.fBitmap.setColorFilter(colorFilter);
    fBow.fBitmap.setColorFilter(colorFilter);
    if (fKey != null) {
      fKey.fBitmap.setColorFilter(colorFilter);
    }
    fForeground.fBitmap.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * With a key, the width must reach the key's right edge when fully out: key.x + keyShift.x + key
   * width, e.g. 100 + 30 + 50 = 180, wider than a 160 lock.
   */
  @Override
  public int getIntrinsicWidth() {
    int width;
    if (!fDrawKey || fKey == null) {
      width = fPadlockMetaData.getSize().w;
    } else {
      width = fPadlockMetaData.getKey().x + fPadlockMetaData.getKeyShift().x + fKey.fWidth;
      width = Math.max(width, fPadlockMetaData.getSize().w);
    }
    return width;
  }

  /**
   * Same key reach rule as the width, then closed-size mode subtracts bowShift.y to match the
   * upward translation in draw.
   */
  @Override
  public int getIntrinsicHeight() {
    int height;
    if (!fDrawKey || fKey == null) {
      height = fPadlockMetaData.getSize().h;
    } else {
      height = fPadlockMetaData.getKey().y + fPadlockMetaData.getKeyShift().y + fKey.fHeight;
      height = Math.max(height, fPadlockMetaData.getSize().h);
    }
    if (fUseClosedSize) {
      height -= fPadlockMetaData.getBowShift().y;
    }
    return height;
  }

  public int getLockId() {
    return fLockId;
  }

  public Typeface getTypeface() {
    return fTypeface;
  }

  public float[] getBackgroundBrightness() {
    return fPadlockMetaData.getBrightness();
  }

  public IntRect getTemplateArea() {
    return fPadlockMetaData.getTextArea();
  }

  public PadlockMetaData getPadlockMetaData() {
    return fPadlockMetaData;
  }

  public int getAlphaValue() {
    return fAlpha;
  }

  public String getNoAccessText() {
    return fNoAccessText;
  }

  /**
   * One bitmap layer; the no-argument form is the empty, invalid layer produced by failed loads,
   * and drawing it does nothing.
   */
  private static class ChildDrawable {
    private final BitmapDrawable fBitmap;
    private final int fWidth, fHeight;

    public ChildDrawable() {
      fBitmap = null;
      fWidth = 0;
      fHeight = 0;
    }

    public ChildDrawable(BitmapDrawable bitmap, int width, int height) {
      fBitmap = bitmap;
      fWidth = width;
      fHeight = height;
    }

    public boolean isValid() {
      return fBitmap != null;
    }

    public void draw(Canvas canvas) {
      draw(canvas, null);
    }

    /**
     * The shift is undone after drawing so later layers are not offset.
     */
    public void draw(Canvas canvas, Point shiftVector) {
      if (fBitmap != null) {
        if (shiftVector != null) {
          canvas.translate(shiftVector.x, shiftVector.y);
        }
        fBitmap.draw(canvas);
        if (shiftVector != null) {
          canvas.translate(-shiftVector.x, -shiftVector.y);
        }
      }
    }
  }
}
