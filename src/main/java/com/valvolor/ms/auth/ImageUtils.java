/*
 * Turns images and streams into byte arrays. A bitmap is encoded as PNG, a stream is read byte by
 * byte to its end, and a URL is fetched over HTTP and its body is handed to the stream reader.
 * Read and connection errors are printed and come back as a null result, not as an exception.
 */
package com.valvolor.ms.auth;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils
{

    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has read the pixels. When needRecycle is true, the
        // caller must not touch bmp again.
        if (needRecycle)
        {
            bmp.recycle();
        }


        byte[] result = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null if any read throws. A null inputStream also gives null, because the read fails
     * inside the try.
     */
    public static byte[] readAll(InputStream inputStream)
    {
        byte[] result = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int ch = 0; (ch = inputStream.read()) != -1; )
            {
                baos.write(ch);
            }
            result = baos.toByteArray();
            baos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] downloadBytes(String url)
    {
        InputStream inputStream = null;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A status other than 200, or a connection error, leaves the stream null, so readAll
            // returns null for the whole download.
            inputStream = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return readAll(inputStream);
    }
}
