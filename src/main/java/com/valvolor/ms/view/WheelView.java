/*
 * Touch moves only dragOffset, a pixel shift added to every row when drawing. currentItem changes
 * only in setCurrentItem, which the end of a drag calls with the nearest item; it then clears the
 * offset and tells the listeners. Row height is the view height divided by visibleItems, so the
 * measured height decides both row size and how many rows show.
 */
package com.valvolor.ms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvolor.ms.wheel.OnWheelChangedListener;
import com.valvolor.ms.wheel.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. It shows visibleItems rows of its adapter with the current item in the
 * middle band; dragging turns the wheel and on release it settles on the nearest item. A change
 * of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Pixels the wheel is pulled from rest; positive when the finger moved down, which brings
     * earlier items toward the centre.
     */
    private float dragOffset;
    /**
     * Y of the previous touch event, so each move adds only its own step.
     */
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(density);
    }

    public void setAdapter(WheelAdapter adapter) {
        // Goes through notifyDataChanged, so any drag in progress is dropped.
        this.adapter = adapter;
        notifyDataChanged();
    }

    public void setVisibleItems(int count) {
        // Changes both the requested height and the row height, hence a new layout as well as a
        // redraw.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Listeners run in the order they were added, on every real change of currentItem.
        changingListeners.add(listener);
    }

    /**
     * Redraws after the adapter's items changed. The current item is kept; callers reset it.
     */
    public void notifyDataChanged() {
        dragOffset = 0;
        invalidate();
    }

    private int getItemsCount() {
        // With no adapter the wheel has zero items, so drawing shows only the band lines and touch
        // is ignored.
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * An index outside the items is clamped; with no items nothing changes. Listeners hear of a
     * real change only.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // With 10 items, an index of 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        // Cleared even when the item stays the same, so a short drag that settles back on it snaps
        // into place.
        dragOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                // Listeners get the old index first, then the new one.
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private float getItemHeight() {
        // Rows share the height equally: a 200 px view showing 5 items has 40 px rows.
        return getHeight() / (float) visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp a row, so 200 dp for the default 5 rows; the width is whatever the parent
        // offers.
        int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // The two lines bound the middle band, one row tall and centred vertically.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int count = getItemsCount();
        // ascent is negative, so half of ascent plus descent shifts the baseline enough to centre
        // the text on y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < count; i++) {
            // Row i sits (i - currentItem) rows from the centre, plus the drag: with currentItem 3
            // and 40 px rows, item 5 is 80 px below centre.
            float y = centerY + (i - currentItem) * itemHeight + dragOffset;
            // Rows more than one row beyond either edge are skipped; rows partly in view are still
            // drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Only the row within half a row of the centre gets the dark colour, so the highlight
            // follows the finger before release.
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            textPaint.setColor(center ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            canvas.drawText(adapter.getItem(i), getWidth() / 2f, y - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (!isEnabled() || count == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The wheel cannot be turned past its first or last item.
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = getItemHeight();
                // Downward the offset may reach currentItem rows, and upward the number of rows
                // after it. With 10 items, currentItem 2 and 40 px rows, it stays between -280 and
                // 80.
                dragOffset = Math.max(-(count - 1 - currentItem) * itemHeight,
                        Math.min(currentItem * itemHeight, dragOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds the drag to whole rows: with 40 px rows, 50 px down rounds to 1 and picks
                // the previous item, while 70 px down rounds to 2.
                setCurrentItem(currentItem - Math.round(dragOffset / getItemHeight()));
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
