// Stand-in for the Sina Weibo SDK: api.h, a web page part of a Weibo message (a title, c id, d_3 description, e URL, g default text).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class h {

    public String a;
    public String c;
    public String d_3;
    public String e;
    public String g;
    public byte[] thumbData;

    /**
     * Sets the thumbnail; a null bitmap leaves none.
     */
    public void a(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            thumbData = out.toByteArray();
        }
    }
}
