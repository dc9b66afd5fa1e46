package org.synonor.padlock.util.resources;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.firebase.util.IntSize;

/**
 * Base for JSON metadata loaders; any read or parse failure marks the data corrupt instead of
 * throwing.
 */
public abstract class AbstractMetaData
{
    protected final Context fContext;
    /**
     * False until a load completes, so a fresh instance reports corrupt.
     */
    protected boolean fIsValid;

    public AbstractMetaData(Context context)
    {
        fContext = context;
    }

    protected void loadMetaFromRaw(int resourceId)
    {
        try
        {
            byte[] jsonBytes = readRawResourceToByteArray(resourceId);
            loadMetaFromByteArray(jsonBytes);
        }
        catch (Exception e)
        {
            // Every exception is swallowed here; callers learn of failure only through isCorrupt.
            fIsValid = false;
        }
    }

    protected void loadMetaFromFile(File localFile)
    {
        try
        {
            byte[] jsonBytes = readFileToByteArray(localFile);
            loadMetaFromByteArray(jsonBytes);
        }
        catch (Exception e)
        {
            fIsValid = false;
        }
    }

    /**
     * Valid is set only after the subclass parses without throwing.
     */
    protected void loadMetaFromByteArray(byte[] jsonBytes) throws Exception
    {
        String jsonText = new String(jsonBytes, "UTF-8");
        JSONObject obj = new JSONObject(jsonText);
        loadMetaFromJSON(obj);
        fIsValid = true;
    }

    protected abstract void loadMetaFromJSON(JSONObject obj) throws Exception;

    protected String getString(JSONObject obj, String key) throws JSONException
    {
        // Absent keys give null, which each parser below passes through as null.
        return obj.optString(key, null);
    }

    protected IntSize getSize(JSONObject obj, String key) throws JSONException
    {
        String text = getString(obj, key);
        return getSize(text);
    }

    protected Point getPoint(JSONObject obj, String key) throws JSONException
    {
        String text = getString(obj, key);
        return getPoint(text);
    }

    /**
     * Expects "w,h", e.g. "640,480"; fewer parts or non-integers throw.
     */
    private IntSize getSize(String text)
    {
        IntSize size;
        if (text == null)
        {
            size = null;
        }
        else
        {
            String[] sizes = text.split(",");
            size = new IntSize(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]));
        }
        return size;
    }

    private Point getPoint(String text)
    {
        Point point;
        if (text == null)
        {
            point = null;
        }
        else
        {
            String[] coordinates = text.split(",");
            point = new Point(Integer.parseInt(coordinates[0]), Integer.parseInt(coordinates[1]));
        }
        return point;
    }

    protected IntRect getRect(JSONObject obj, String key) throws JSONException
    {
        String text = getString(obj, key);
        return getRect(text);
    }

    /**
     * Rects are split by "|", e.g. "0,0;10,20|5,5;1,1"; an absent key gives an empty array, not
     * null.
     */
    protected IntRect[] getRectList(JSONObject obj, String key) throws JSONException
    {
        String text = getString(obj, key);
        IntRect[] result;
        if (text == null)
        {
            result = new IntRect[0];
        }
        else
        {
            String[] rects = text.split("\\|");
            result = new IntRect[rects.length];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = getRect(rects[i]);
            }
        }
        return result;
    }

    /**
     * Expects "x,y;w,h", e.g. "10,20;30,40" for x 10, y 20, width 30, height 40; null text gives
     * null despite the annotation.
     */
    @NonNull
    protected IntRect getRect(String text)
    {
        IntRect rect;
        if (text == null)
        {
            rect = null;
        }
        else
        {
            String[] points = text.split(";");
            String[] xy = points[0].split(",");
            String[] wh = points[1].split(",");
            int x = Integer.parseInt(xy[0]);
            int y = Integer.parseInt(xy[1]);
            int w = Integer.parseInt(wh[0]);
            int h = Integer.parseInt(wh[1]);
            rect = new IntRect(x, y, w, h);
        }
        return rect;
    }

    /**
     * Expects "a,b"; only the first two values are used, and an absent key gives null.
     */
    @NonNull
    protected float[] getFloatPair(JSONObject obj, String key) throws JSONException
    {
        String text = getString(obj, key);
        float[] fs;
        if (text == null)
        {
            fs = null;
        }
        else
        {
            String[] pair = text.split(",");
            fs = new float[]{Float.parseFloat(pair[0]), Float.parseFloat(pair[1])};
        }
        return fs;
    }

    /**
     * Takes every comma separated value, e.g. "1.5,2,3" gives three floats; an absent key gives
     * null.
     */
    @NonNull
    protected float[] getFloatArray(JSONObject obj, String key) throws JSONException {
        String text = getString(obj, key);
        float[] result;
        if (text == null)
        {
            result = null;
        }
        else
        {
            String[] values = text.split(",");
            result = new float[values.length];
            for (int i = 0; i < values.length; i++)
            {
                result[i] = Float.parseFloat(values[i]);
            }
        }
        return result;
    }

    /**
     * Reads the contents of a file into a byte array.
     * The file is always closed.
     *
     * @param file  the file to read, must not be {@code null}
     * @return the file contents, never {@code null}
     * @throws IOException in case of an I/O error
     */
    public static byte[] readFileToByteArray(File file) throws IOException
    {
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            // The length is cast to int, so files above the int range get a wrong size.
            return toByteArray(in, (int) file.length());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ioe)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Reads the contents of a raw resource into a byte array.
     *
     * @param rawFileId    the id of the raw resource to read
     * @return the resource contents, never {@code null}
     * @throws IOException in case of an I/O error
     */
    public byte[] readRawResourceToByteArray(int rawFileId) throws IOException
    {
        InputStream in = null;
        try
        {
            in = fContext.getResources().openRawResource(rawFileId);
            return toByteArray(in);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ioe)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Gets the contents of an <code>InputStream</code> as a byte[].
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>. The stream is closed afterwards.
     *
     * @param input  the <code>InputStream</code> to read from
     * @return the requested byte array
     * @throws NullPointerException if the input is null
     * @throws IOException if an I/O error occurs
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        int readed;
        byte[] buffer = new byte[5000];

        // Stops on a read of zero as well as end of stream.
        while ((readed = input.read(buffer)) > 0)
        {
            os.write(buffer, 0, readed);
        }
        os.flush();

        byte[] data = os.toByteArray();
        os.close();
        // The caller's stream is closed here too, so the later close in the caller is a second
        // close.
        input.close();
        return data;
    }

    /**
     * Gets the contents of an <code>InputStream</code> as a byte[].
     *
     * @param input  the <code>InputStream</code> to read from
     * @param size the size of InputStream
     * @return the requested byte array
     * @throws NullPointerException if the input is null
     * @throws IOException if an I/O error occurs
     */
    public static byte[] toByteArray(InputStream input, int size) throws IOException {
        byte[] data;

        // A size of zero returns an empty array without reading, even if the stream has data.
        if (size != 0)
        {
            data = new byte[size];
            int offset = 0;

            while (offset < size)
            {
                int readed = input.read(data, offset, data.length - offset);
                if (readed == -1)
                {
                    break;
                }

                offset += readed;
            }

            // A stream ending early fails instead of returning a partly filled array.
            if (offset != size)
            {
                throw new IOException("Unexpected readed size. current: " + offset + ", excepted: " + size);
            }
        }
        else
        {
            data = new byte[0];
        }

        return data;
    }

    /**
     * True before any load and after any failed load.
     */
    public boolean isCorrupt()
    {
        return !fIsValid;
    }
}
