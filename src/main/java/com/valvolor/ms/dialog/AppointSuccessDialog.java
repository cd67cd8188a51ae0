/*
 * Shows a static appointment-success layout centred on a transparent window. It keeps no state and
 * sets no listeners in code, and a tap outside the content closes it.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.valvolor.ms.R;

public class AppointSuccessDialog extends Dialog {
    public AppointSuccessDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_appoint_success);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
    }
}
