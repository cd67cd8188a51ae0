/*
 * Centred loading indicator, not closed by outside taps, whose icon spins with the R.anim.loading
 * animation at constant speed. onCreate finds the icon and loads the animation. show() starts the
 * rotation after super.show(), which is when onCreate first runs. The dialog closes itself
 * whenever its window loses focus.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.valvolor.ms.R;

/**
 * App加载对话框
 *
 */
public class LoadingDialog extends Dialog {
    private Animation rotateAnimation;
    private ImageView loadingIcon;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    private void startRotation() {
        // Both fields are null until onCreate has run, so calling this earlier does nothing.
        if (rotateAnimation != null && loadingIcon != null) {
            loadingIcon.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_loading);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);

        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any loss of focus, such as another window coming to the front, dismisses the dialog.
        if (!hasFocus) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        startRotation();
    }
}
