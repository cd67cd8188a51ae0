/*
 * Applies paired slide animations to an activity's pending transition, so call it right after
 * startActivity or finish.
 */
package com.valvolor.ms.util;

import android.app.Activity;

import com.valvolor.ms.R;

public class MyTransition {
    // 切换时左出右进
    public static void ComeIn(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    // 切换回来时右出左进
    public static void ComeOut(Activity activity) {
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
}
