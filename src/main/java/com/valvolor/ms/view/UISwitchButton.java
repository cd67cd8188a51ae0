/*
 * CompoundButton keeps the checked state and toggles it on click. This class only sizes the view
 * and paints that state, repainting whenever setChecked runs.
 */
package com.valvolor.ms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round knob: green with the knob on the right when
 * checked, grey with the knob on the left when not. A tap toggles it and reports to the
 * OnCheckedChangeListener.
 */
public class UISwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CompoundButton toggles only through performClick, which needs the view to be clickable.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Repaints so that a change made from code shows, as well as one made by a tap.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp; resolveSize keeps that unless the parent's spec fixes or caps the
        // size.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob centre sits one radius in from the chosen end, so the knob fills that rounded
        // end.
        float knobX = isChecked() ? getWidth() - radius : radius;
        // Shrinking the radius by 2 dp leaves a thin rim of track colour around the knob.
        canvas.drawCircle(knobX, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
