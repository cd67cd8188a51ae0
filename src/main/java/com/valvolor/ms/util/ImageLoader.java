/*
 * Loads images into ImageViews through xUtils, with one drawable shown while loading and on
 * failure. Most methods first turn a relative path into a full URL by prefixing ApiUrls.siteUrl.
 * They bind only when both the URL and the view are usable, so an empty URL or a null view is
 * silently ignored. Two fixed option sets are built once, while the rounded variants build fresh
 * options on each call because their size and radius vary.
 */
package com.valvolor.ms.util;

import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.valvolor.ms.R;
import com.valvolor.ms.config.ApiUrls;

import org.xutils.image.ImageOptions;

public class ImageLoader {

    public static ImageLoader mInstance;

    /**
     * Synchronized lazy creation gives one shared loader, though the public constructor still
     * allows other instances.
     */
    public static synchronized ImageLoader getInstance() {
        if (mInstance == null)
            mInstance = new ImageLoader();
        return mInstance;
    }

    private ImageOptions cropOptions;
    private ImageOptions fitXYOptions;

    public ImageLoader() {
        // cropOptions decodes at 600x400 with centre crop. Both option sets skip GIF animation and
        // use the same drawable while loading and on failure.
        cropOptions = new ImageOptions.Builder()
                .setSize(600, 400)
                .setIgnoreGif(true).setImageScaleType(ScaleType.CENTER_CROP).setLoadingDrawableId(R.drawable.img_loading)
                .setFailureDrawableId(R.drawable.img_loading).build();
        fitXYOptions = new ImageOptions.Builder()
                .setIgnoreGif(true).setImageScaleType(ScaleType.FIT_XY).setLoadingDrawableId(R.drawable.img_loading)
                .setFailureDrawableId(R.drawable.img_loading).build();
    }

    public void disPlayImage(String url, ImageView iv) {
        // Any URL without "http" in it is treated as relative, so "/img/a.png" becomes siteUrl
        // followed by "/img/a.png".
        if (Tool.isStringEnable(url) && !url.contains("http"))
            url = ApiUrls.siteUrl + url;
        if (Tool.isStringEnable(url) && iv != null) {
            org.xutils.x.image().bind(iv, url, cropOptions);
        }
    }

    public void disPlayImageCircle(String url, ImageView iv, int w, int h, int radius) {
        // Decodes at w by h with cropping on, and rounds the corners by radius.
        ImageOptions options = new ImageOptions.Builder().setIgnoreGif(true).setSize(w, h).setCrop(true)
                .setImageScaleType(ScaleType.CENTER_CROP).setLoadingDrawableId(R.drawable.img_loading)
                .setFailureDrawableId(R.drawable.img_loading).setRadius(radius).build();
        if (Tool.isStringEnable(url) && !url.contains("http"))
            url = ApiUrls.siteUrl + url;
        if (Tool.isStringEnable(url) && iv != null) {
            org.xutils.x.image().bind(iv, url, options);
        }
    }

    public void disPlayImageFixXY(String url, ImageView iv) {
        if (Tool.isStringEnable(url) && !url.contains("http"))
            url = ApiUrls.siteUrl + url;
        if (Tool.isStringEnable(url) && iv != null) {
            org.xutils.x.image().bind(iv, url, fitXYOptions);
        }
    }

    public void disPlayImageFixXYAndCircle(String url, ImageView iv, int radius) {
        // No size is set, so the image is stretched to fill the view, with corners rounded by
        // radius.
        ImageOptions options = new ImageOptions.Builder().setIgnoreGif(true).setImageScaleType(ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.img_loading).setFailureDrawableId(R.drawable.img_loading).setRadius(radius).build();
        if (Tool.isStringEnable(url) && !url.contains("http"))
            url = ApiUrls.siteUrl + url;
        if (Tool.isStringEnable(url) && iv != null) {
            org.xutils.x.image().bind(iv, url, options);
        }
    }

    public void disPlayImageL(String url, ImageView iv) {
        // Unlike the other methods this adds no siteUrl prefix and uses the xUtils default
        // options, so it needs a full URL.
        if (Tool.isStringEnable(url) && iv != null) {
            org.xutils.x.image().bind(iv, url);
        }
    }

}
