/*
 * month, the first day of the shown month, is the one piece of state from which both onDraw and
 * onTouchEvent derive the grid. A day's cell is firstOffset plus the day minus one; its column is
 * that cell modulo 7 and its row that cell divided by 7. The view is split into 7 equal columns
 * and 8 equal rows: row 0 for navigation, row 1 for week days, and rows 2 to 7 for up to six
 * weeks. Marks are bare day numbers with no month.
 */
package com.valvolor.ms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvolor.ms.f.StringCallback;

import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar, Sunday first. The top row shows "<", the month and ">": a tap on an arrow
 * turns the month, clears the marks and reports the new "yyyy-MM" to the month listener. Below
 * the week-day row, days given to setContentDate are drawn on a blue dot and today in blue; a tap
 * on a day reports that date.
 */
public class XFNCalendarView extends View {

    public interface DateClickListener {
        /**
         * The Date passed is local midnight of the tapped day, since month is always kept at
         * 00:00:00.000.
         */
        void OnItemClick(Date date);
    }

    /**
     * Sunday first, to match firstOffset, which counts from Calendar.SUNDAY.
     */
    private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

    /** The first day of the month shown. */
    private final Calendar month = Calendar.getInstance();
    private int[] markedDays;
    private StringCallback monthChangeListener;
    private DateClickListener itemClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int markColor = Color.parseColor("#1E93FA");

    public XFNCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Moves to the 1st at 00:00:00 of the current month, so DAY_OF_WEEK later gives the
        // weekday on which the month starts.
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        // The six-field set leaves milliseconds alone, so they are cleared here.
        month.set(Calendar.MILLISECOND, 0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setMonthChangeListener(StringCallback listener) {
        monthChangeListener = listener;
    }

    public void setOnItemClickListener(DateClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The month shown, e.g. "2016-04".
     */
    public String getYearAndmonth() {
        int monthOfYear = month.get(Calendar.MONTH) + 1;
        // Month index 3 is month 4 and gives "-04"; index 10 gives "-11".
        return month.get(Calendar.YEAR) + (monthOfYear < 10 ? "-0" : "-") + monthOfYear;
    }

    /**
     * Days of the shown month that have lessons; null clears the marks.
     */
    public void setContentDate(int[] days) {
        markedDays = days;
        invalidate();
    }

    private boolean isMarked(int day) {
        if (markedDays != null) {
            for (int marked : markedDays) {
                if (marked == day) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Empty cells before the 1st: 0 when the month starts on a Sunday. */
    private int firstOffset() {
        // Calendar.SUNDAY is 1, so a month starting on a Wednesday, DAY_OF_WEEK 4, gets 3 empty
        // cells.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes what the parent offers and the height is derived from it. Integer division
        // comes first, so a width of 1080 px asks for 154 * 8 = 1232 px.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // A title row, a week-day row and six rows of days, each row one seventh of the width.
        setMeasuredDimension(width, resolveSize(width / 7 * 8, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        float cellWidth = getWidth() / 7f;
        // Rows split the actual height into eighths, which can differ from the requested height if
        // the parent imposes its own.
        float rowHeight = getHeight() / 8f;
        float textOffset = (paint.descent() + paint.ascent()) / 2;

        paint.setColor(Color.parseColor("#333333"));
        canvas.drawText("<", cellWidth / 2, rowHeight / 2 - textOffset, paint);
        canvas.drawText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
                getWidth() / 2f, rowHeight / 2 - textOffset, paint);
        canvas.drawText(">", getWidth() - cellWidth / 2, rowHeight / 2 - textOffset, paint);

        paint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), rowHeight * 1.5f - textOffset, paint);
        }

        Calendar today = Calendar.getInstance();
        // Today is highlighted only while its year and month are the ones shown.
        boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        int offset = firstOffset();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // Cells count from the top left of the day rows. With offset 3 the 1st is cell 3, row
            // 0 column 3, and the 5th is cell 7, the first cell of the second week.
            int cell = offset + day - 1;
            float x = cellWidth * (cell % 7 + 0.5f);
            // Adding 2.5 rows skips the title and week-day rows and centres the text in its own
            // row.
            float y = rowHeight * (cell / 7 + 2.5f);
            if (isMarked(day)) {
                paint.setColor(markColor);
                canvas.drawCircle(x, y, Math.min(cellWidth, rowHeight) * 0.4f, paint);
                // White text on the dot; a marked today looks like any other marked day.
                paint.setColor(Color.WHITE);
            } else if (thisMonth && today.get(Calendar.DAY_OF_MONTH) == day) {
                paint.setColor(markColor);
            } else {
                paint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(String.valueOf(day), x, y - textOffset, paint);
        }
    }

    private void turnMonth(int amount) {
        month.add(Calendar.MONTH, amount);
        // Day numbers mean nothing in another month, so the marks go before the redraw and the
        // listener call.
        markedDays = null;
        invalidate();
        if (monthChangeListener != null) {
            // The listener is called after the change, so the string it gets is already the new
            // month.
            monthChangeListener.onResult(getYearAndmonth());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            // The same 7 by 8 split as onDraw, so a tap maps to the cell drawn under it.
            int row = (int) (event.getY() / (getHeight() / 8f));
            if (row == 0 && column == 0) {
                turnMonth(-1);
            } else if (row == 0 && column == 6) {
                turnMonth(1);
            } else if (row >= 2 && column >= 0 && column < 7) {
                // Inverse of the cell formula: with offset 3, row 2 column 5 is day 3. Empty cells
                // give a day below 1 or past the month's end and are ignored.
                int day = (row - 2) * 7 + column - firstOffset() + 1;
                if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) && itemClickListener != null) {
                    // The clone is changed rather than month, so the shown month stays put.
                    Calendar date = (Calendar) month.clone();
                    date.set(Calendar.DAY_OF_MONTH, day);
                    itemClickListener.OnItemClick(date.getTime());
                }
            }
        }
        // Every event is consumed, ACTION_DOWN included, so the ACTION_UP of the same gesture
        // arrives.
        return true;
    }
}
