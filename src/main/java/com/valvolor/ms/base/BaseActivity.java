/*
 * Gives every screen the same lifecycle work. onResume and onPause report page start and end, plus
 * the session, to the analytics agent under getPageName. onDestroy cancels pendingRequest and
 * dismisses the loading dialog before the screen goes. A subclass sends a request by calling
 * prepareRequest, storing the new Cancelable in pendingRequest, and showing or hiding the one
 * loading dialog around it.
 */
package com.valvolor.ms.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valvolor.ms.dialog.LoadingDialog;
import com.valvolor.ms.util.MyTransition;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Base of the app's screens: injects the @ContentView layout and the @ViewInject / @Event members
 * of the subclass, counts the page in analytics and cancels pendingRequest when the screen goes.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The request the screen is waiting for; set by the subclasses, cancelled in onDestroy.
     */
    protected Callback.Cancelable pendingRequest;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before any subclass code that follows its own super call,
        // so the injected views are ready for that code.
        x.view().inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with resume and pause under the same getPageName, so each
        // visible period is counted once.
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here first.
        sendDismissLoading();
        super.onDestroy();
    }

    public String getPageName() {
        // The class name without the app package prefix, so each screen is reported under its own
        // name.
        return getLocalClassName();
    }

    public void finishWithAnimation() {
        finish();
        MyTransition.ComeOut(this);
    }

    /**
     * Cancels the request still pending, so the one about to be sent is the only one.
     */
    public void prepareRequest() {
        // The caller assigns the new request to pendingRequest afterwards; this method does not
        // clear the old reference.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    public void sendShowLoading() {
        // Created once and reused; the isShowing check keeps repeated calls from showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void sendDismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public int getColorRes(int colorId) {
        // ContextCompat uses the newer colour lookup where the platform has it and the older
        // resources call below that.
        return ContextCompat.getColor(this, colorId);
    }
}
