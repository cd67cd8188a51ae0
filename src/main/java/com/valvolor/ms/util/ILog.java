/*
 * Central helpers for logging, toasts and message dialogs. Debug logs, info logs and console
 * prints appear only when IS_DEBUG is true, which is off by default, while error logs are always
 * written. Toasts use the application context from MyApplication, so they need no activity. One
 * static dialog is kept, so a new message replaces the one on screen.
 */
package com.valvolor.ms.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.valvolor.ms.activity.MyApplication;
import com.valvolor.ms.dialog.MsgDialog;

public class ILog {
    static MsgDialog dialog;
    public static boolean IS_DEBUG = false;

    public static void d(String tag, String msg) {
        if (!IS_DEBUG)
            return;
        // Prefixing with an empty string turns a null tag or message into the text null instead of
        // failing.
        Log.d("" + tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e("" + tag, "" + msg);
    }

    public static void e(String tag, String msg, Throwable th) {
        Log.e("" + tag, "" + msg, th);
    }

    public static void e(String tag, Throwable th) {
        // The message is read from the throwable itself, so th must not be null.
        Log.e("" + tag, "" + th.getLocalizedMessage(), th);
    }

    public static void i(String tag, String msg) {
        if (!IS_DEBUG)
            return;
        Log.i("" + tag, "" + msg);
    }

    public static void makeText(String text) {
        Toast.makeText(MyApplication.getInstance().getApplicationContext(), "" + text, Toast.LENGTH_LONG).show();
    }

    public static void makeTextCenter(String text) {
        Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), "" + text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void makeTextShort(String text) {
        Toast.makeText(MyApplication.getInstance().getApplicationContext(), "" + text, Toast.LENGTH_SHORT).show();
    }

    public static void print(String msg) {
        if (!IS_DEBUG)
            return;
        System.out.println("" + msg);
    }

    public static void showMessageDialog(Context context, String msg) {
        if (context == null) {
            return;
        }
        // Dismisses the earlier dialog so that at most one dialog opened from here is showing.
        if (null != dialog) {
            dialog.dismiss();
        }
        dialog = null;
        dialog = new MsgDialog(context);
        dialog.setMessage(msg);
        // The single button has no listener attached.
        dialog.setLeftButton("确定", null);
        dialog.show();
    }

    public static void showMessageDialog(Context context, String title, String msg) {
        if (context == null) {
            return;
        }
        if (null != dialog) {
            dialog.dismiss();
        }
        dialog = null;
        dialog = new MsgDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(msg);
        dialog.setLeftButton("确定", null);
        dialog.show();
    }
}
