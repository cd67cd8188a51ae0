/*
 * Groups stateless helpers the screens call directly. They cover input checks (blank text,
 * numbers, phone, names, length), MD5 and number formats, colour and dp conversions, the network
 * type and the app's version and manifest meta-data. The camera photo path and freeing an
 * ImageView's bitmap are here too. The package lookups share getPackageInfo and turn a failed
 * lookup into an empty, zero or null result instead of an exception.
 */
package com.valvolor.ms.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Shared static helpers: text checks, formats, package and network info.
 */
public class Tool {

    /**
     * Shared instances; SimpleDateFormat keeps working state inside the instance, so these must be
     * used from one thread at a time.
     */
    public static SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateFormatMin = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat dateFormatDayDecodeToCh = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * True for text that is not null and not blank. The text "null" passes.
     */
    public static boolean isStringEnable(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * True when the trimmed text parses as an int, e.g. " 15 ".
     */
    public static boolean isInteger(String str) {
        if (str == null) {
            return false;
        }
        try {
            // parseInt refuses values beyond the int range, e.g. "2147483648", and decimals such
            // as "1.5".
            Integer.parseInt(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the trimmed text parses as a long.
     */
    public static boolean isLong(String str) {
        if (str == null) {
            return false;
        }
        try {
            // Accepts the whole long range, e.g. "2147483648", which isInteger refuses.
            Long.parseLong(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isPhone(String phone) {
        // Null is refused here because isPhoneNumber calls matches on its argument.
        return phone != null && UseString.isPhoneNumber(phone);
    }

    /**
     * True when the name holds anything but letters, digits, hyphens and Chinese characters.
     */
    public static boolean containsSpecialCharacters(String str) {
        // The whole name must match, and the empty name matches, so "" gives false; a space, an
        // underscore or a full-width symbol gives true.
        return !str.matches("[a-zA-Z0-9\\-\u4e00-\u9fa5]*");
    }

    /**
     * Length with each Chinese character counted as two, e.g. "ab中" is 4.
     */
    public static int getChineseLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only the range U+4E00 to U+9FA5 counts double; Chinese punctuation such as a
            // full-width comma counts 1, e.g. "中文，" is 5.
            length += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
        }
        return length;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String StringToMd5(String str) {
        try {
            // Java platforms must provide MD5, so the catch below is not expected to run.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 and %02x pads it, so each byte
                // gives two digits and the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One decimal, e.g. 10.04 gives "10.0".
     */
    public static String oneDotFormat(double value) {
        // DecimalFormat rounds half to even, e.g. 0.25 gives "0.2".
        return new DecimalFormat("0.0").format(value);
    }

    /**
     * Two decimals, e.g. 12.345 gives "12.35".
     */
    public static String twoDotFormat(double value) {
        // Always two places, e.g. 3 gives "3.00"; an exact half rounds to even, e.g. 0.125 gives
        // "0.12".
        return new DecimalFormat("0.00").format(value);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static float getPxByDp(Context context, int dp) {
        // Not rounded, e.g. 16 dp at density 2.0 is 32.0 and at 1.5 is 24.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 0 WiFi, 1 another connected network (mobile data), 2 no network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network is checked; none, or one not yet connected, counts as no
        // network.
        if (info == null || !info.isConnected()) {
            return 2;
        }
        // Any connected type other than WiFi, such as Ethernet, also gives 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
    }

    /**
     * The installed version name, e.g. "2.3.1".
     */
    public static String getVersion(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package does not normally fail; if it does, the version is
            // empty.
            return "";
        }
    }

    public static int getVerCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Same lookup as getVersion, giving 0 when it fails.
            return 0;
        }
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * The application meta-data value under key in the manifest, or null without one.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. A numeric manifest value arrives
            // as a number, hence String.valueOf, e.g. 100 gives "100".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            if (value != null) {
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Logged, and the method falls through to null.
            ILog.e("Tool", e);
        }
        return null;
    }

    /**
     * Where a photo taken with the camera is written: photo.jpg in the app's external files folder.
     */
    public static String getSysPhotoImagePath(Context context) {
        // A fixed file name, so each new photo replaces the previous one.
        return MyPath.getExternalCacheDir(context) + "/photo.jpg";
    }

    /**
     * Clears the view's image and frees its bitmap.
     */
    public static void releaseImageViewResource(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The view lets go of the drawable first, so it never draws the bitmap after it is
        // recycled.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A bitmap already recycled is left alone.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
