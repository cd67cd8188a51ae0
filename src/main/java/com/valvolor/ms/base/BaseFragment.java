/*
 * Does for fragments what BaseActivity does for screens. onCreateView returns the view that xUtils
 * inflates and injects. onDestroy cancels pendingRequest and dismisses the loading dialog. active
 * can be written both by setActive and by the pager's visibility hint, so whichever ran last wins.
 */
package com.valvolor.ms.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvolor.ms.dialog.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Base of the app's fragments: the view comes from the @ContentView layout with its @ViewInject /
 * @Event members injected. active is true while the page is the one shown (set by its host, or by
 * the pager through the user visible hint); enabled tells the host whether pull to refresh may
 * start (the list is at its top).
 */
public class BaseFragment extends Fragment {

    /**
     * The request the page is waiting for; set by the subclasses, cancelled in onDestroy.
     */
    protected Callback.Cancelable pendingRequest;
    /**
     * False until the host or the pager marks the page shown.
     */
    protected boolean active = false;
    /**
     * Starts true; only subclasses change it, since there is no setter here.
     */
    protected boolean enabled = true;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is the layout named by @ContentView, already holding the injected
        // members.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager calls this on page switches, so active follows the visible page.
        active = isVisibleToUser;
    }

    @Override
    public void onDestroy() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        // Dismissed before super.onDestroy so the dialog does not outlive its host's window.
        dismissLoading();
        super.onDestroy();
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    public boolean isActive() {
        return active;
    }

    public boolean getIsActive() {
        // Same value as isActive.
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // Tied to the host activity, so showLoading must run while the fragment is attached.
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        // Another name for dismissLoading.
        dismissLoading();
    }
}
