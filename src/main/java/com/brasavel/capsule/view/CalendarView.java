/*
 * Draws a month grid from three Calendars: month (day 1 of the shown month at midnight), today,
 * and selected. Measuring gives seven rows of fixed-height cells, one header row and up to six
 * weeks. onDraw and onTouchEvent use the same cell arithmetic, so a tap maps back to the day drawn
 * under it. clickLeftMonth and clickRightMonth move month and redraw.
 */
package com.brasavel.capsule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Month grid: a row of weekday names, then the days of the shown month in weeks starting on
 * Sunday. It opens on the current month with today marked. Tapping a day selects it and reports
 * that day at 00:00 to the OnItemClickListener. All touches are consumed here.
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        void onItemClick(Date date);
    }

    /**
     * The constructor keeps this on day 1 at 00:00, so adding months never spills into the next
     * month (Jan 31 plus one month would become Feb 28) and clones start at midnight.
     */
    private Calendar month = Calendar.getInstance();
    /**
     * Taken once, when the view is created.
     */
    private Calendar today = Calendar.getInstance();
    /**
     * Null until the first tap on a day. It is kept when the month changes and is marked only
     * while its own month is shown.
     */
    private Calendar selected;
    private OnItemClickListener listener;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The array is indexed by Calendar constants, 1 for Sunday to 7 for Saturday, with index 0
     * empty, which is why onDraw adds Calendar.SUNDAY.
     */
    private String[] weekDays = new DateFormatSymbols().getShortWeekdays();
    /**
     * Where the gesture began; the day is taken from this point when the finger lifts, so a drag
     * selects the day it started on.
     */
    private float downX, downY;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the previous month. */
    public void clickLeftMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
    }

    /** Shows the next month. */
    public void clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
    }

    /** The shown month as "yyyy-MM". */
    public String getYearAndmonth() {
        return String.format("%04d-%02d", getYear(), getmonth() + 1);
    }

    public int getYear() {
        return month.get(Calendar.YEAR);
    }

    /** The shown month, 0 for January. */
    public int getmonth() {
        return month.get(Calendar.MONTH);
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return 40 * getResources().getDisplayMetrics().density;
    }

    /** Grid cells before day 1 of the shown month. */
    private int leadingCells() {
        // Day 1's weekday counted from Sunday; for example, a month starting on Wednesday (4)
        // leaves 3 empty cells.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is seven cell rows, and resolveSize lets an exact or at-most height from the
        // parent limit it. Width takes whatever is offered.
        setMeasuredDimension(width, resolveSize((int) (cellHeight() * 7), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth();
        float h = cellHeight();
        // Shift from a cell's vertical centre to the text baseline, so labels are centred in their
        // cells.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        textPaint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(weekDays[Calendar.SUNDAY + col], w * col + w / 2, h / 2 + baseline, textPaint);
        }
        int lead = leadingCells();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // Grid index of the day; for example, lead 3 puts day 1 in cell 3, which is column 3
            // of week row 0, drawn in view row 1 under the header.
            int cell = lead + day - 1;
            float cx = w * (cell % 7) + w / 2;
            float cy = h * (cell / 7 + 1) + h / 2;
            textPaint.setColor(Color.BLACK);
            // The selection circle wins over the today colour when both fall on the same day.
            if (isShown(selected, day)) {
                markPaint.setColor(0xFF3399FF);
                canvas.drawCircle(cx, cy, Math.min(w, h) / 2 - 2, markPaint);
                textPaint.setColor(Color.WHITE);
            } else if (isShown(today, day)) {
                textPaint.setColor(0xFF3399FF);
            }
            canvas.drawText(String.valueOf(day), cx, cy + baseline, textPaint);
        }
    }

    private boolean isShown(Calendar c, int day) {
        return c != null && c.get(Calendar.YEAR) == getYear() && c.get(Calendar.MONTH) == getmonth()
                && c.get(Calendar.DAY_OF_MONTH) == day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (downX / cellWidth());
            // Minus one skips the header row, so a tap on the weekday names gives a negative row
            // and is ignored.
            int row = (int) (downY / cellHeight()) - 1;
            // Reverses the onDraw cell formula; for example, row 0, column 3 and lead 3 give day
            // 1. Empty leading or trailing cells fall outside 1 to the month length and are
            // ignored.
            int day = row * 7 + col - leadingCells() + 1;
            if (row >= 0 && col < 7 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                // Cloning the month keeps its year, month and midnight time, so the reported Date
                // is that day at 00:00.
                selected = (Calendar) month.clone();
                selected.set(Calendar.DAY_OF_MONTH, day);
                invalidate();
                if (listener != null) {
                    listener.onItemClick(selected.getTime());
                }
            }
        }
        // Returning true for every event keeps the gesture here after ACTION_DOWN, so the matching
        // ACTION_UP reaches this view.
        return true;
    }
}
