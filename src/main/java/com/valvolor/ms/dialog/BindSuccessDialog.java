/*
 * Shows a static bind-success layout centred on a transparent window, using the LoadingDialog
 * style instead of the general dialog style. It keeps no state and sets no listeners in code, and
 * a tap outside the content closes it.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.valvolor.ms.R;

public class BindSuccessDialog extends Dialog {
    public BindSuccessDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_success);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
    }
}
