/*
 * Draws a circular progress indicator sized from the view's width. onDraw strokes the full track
 * circle, then draws either the progress arc or, when style is 1, a filled wedge, scaled by
 * progress over max. One Paint is reconfigured between the two draws. setProgress clamps the value
 * and schedules a redraw, while the colour, width and max setters only store values that the next
 * onDraw reads.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress view: a grey full circle as the track, with a blue arc over it that grows
 * clockwise from 12 o'clock (anticlockwise after setDirection(false)). The Paint and RectF
 * created in onDraw are why the draw-allocation lint check is suppressed here.
 */
@SuppressLint("DrawAllocation")
public class RoundProgressBar extends View {
	/**
	 * A single Paint is reused for every draw, and each step in onDraw resets the colour, style
	 * and width it needs. Its state carries over from the previous step otherwise.
	 */
	private Paint paint;

	private int circleColor;
	private int circleProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;

	private int max;
	private int progress;
	private boolean ready;
	/**
	 * Selects what onDraw draws for progress: 0 a stroked arc, 1 a filled wedge, and any other
	 * value only the track. Nothing in this class changes it from 0.
	 */
	private int style;
	private boolean clockwise = true;
	private Context context;

	public RoundProgressBar(Context context) {
		this(context, null);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		paint = new Paint();

		// Defaults are max 180 and a text colour equal to the track colour. Text size and ring
		// width are pixel values passed straight to Paint, not scaled by screen density.
		circleColor = Color.parseColor("#e6e6e6");
		circleProgressColor = Color.parseColor("#1e93Fa");
		textColor = circleColor;
		textSize = 15;
		roundWidth = 5;
		max = 180;

		ready = true;
		style = 0;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public int getCircleProgressColor() {
		return circleProgressColor;
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// Half the width serves as the centre on both axes, so the ring fits a square view. The
		// radius is pulled in by half the stroke so the stroke stays inside the bounds: width 100
		// with roundWidth 5 gives centre 50 and radius (int) 47.5 = 47.
		int center = getWidth() / 2; 
		int radius = (int) (center - roundWidth / 2);

		paint.setColor(circleColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(center, center, radius, paint);

		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		paint.setStrokeWidth(roundWidth);
		paint.setColor(circleProgressColor);
		RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			// The sweep is whole degrees starting from -90 (the top). Progress 45 of max 180 gives
			// 360 * 45 / 180 = 90, a quarter turn. With max 0 there is no arc.
			canvas.drawArc(oval, -90, max == 0 ? 0 : (clockwise ? 360 : -360) * progress / max, false, paint);
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			// Style 1 draws a filled pie wedge through the centre, and nothing is drawn at zero
			// progress or max.
			if (progress != 0 && max != 0)
				canvas.drawArc(oval, -90, (clockwise ? 360 : -360) * progress / max, true, paint);
			break;
		}
	}

	public void setDirection(boolean clockwise) {
		this.clockwise = clockwise;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setCircleProgressColor(int circleProgressColor) {
		this.circleProgressColor = circleProgressColor;
	}

	/**
	 * Only negative values are rejected. The stored progress is not clamped to a smaller max here,
	 * and nothing is redrawn until the next draw.
	 */
	public synchronized void setMax(int max) {
		if(max < 0){
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * Negative values throw, and values above max are clamped to it, so max 180 with progress 200
	 * stores 180. postInvalidate schedules the redraw and may be called from a thread other than
	 * the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if(progress < 0){
			throw new IllegalArgumentException("progress not less than 0");
		}

		if(progress > max){
			progress = max;
		}

		if(progress <= max){
			this.progress = progress;
			postInvalidate();
		}
	}

	public void setRoundWidth(float roundWidth) {
		// Like the colour setters, this stores the value without redrawing, so the change appears
		// at the next draw.
		this.roundWidth = roundWidth;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

}
