/*
 * TextView that scrolls its single line endlessly by always claiming focus.
 */
package com.valvolor.ms.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line title that scrolls (marquee) when it is too long, without needing focus.
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs a marquee only while focused, so answering true starts it with no real focus;
     * the -1 above repeats it forever.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
