/*
 * currentItem and offset decide what is drawn: each row sits at its index distance from
 * currentItem times itemHeight, shifted by offset. Touch moves add to offset and, each time it
 * passes half an item, step currentItem and take one itemHeight back out of offset. Releasing
 * resets offset to 0 with no animation. Setting a new adapter restarts at item 0.
 */
package com.brasavel.capsule.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical picker wheel. The item in the middle row is the current one; dragging up or down moves
 * to the next or previous item, and on release the wheel settles on the item in the middle.
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int visibleItems = 5;
    /**
     * Index into the adapter. setCurrentItem does not clamp it, so callers pass 0 to
     * getItemsCount() - 1.
     */
    private int currentItem;
    /** Drag distance not yet turned into an item change, in pixels. */
    private float offset;
    private float lastY;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Row height of 40dp, e.g. 120 px at density 3.
        itemHeight = (int) (40 * density);
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width is twice the width of "00:00" at the text size; resolveSize lets an
        // exact or at-most parent spec override it.
        int width = (int) (textPaint.measureText("00:00") * 2);
        // Preferred height is visibleItems rows, e.g. 5 × 120 = 600 px.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // The two lines frame the middle row, half an item above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // drawText takes a baseline; this shift centres the glyphs vertically on y.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // One extra row on each side beyond visibleItems / 2 keeps partly visible rows drawn
        // during a drag; with 5 visible items, half is 3.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= adapter.getItemsCount()) {
                continue;
            }
            // The current item turns black only when settled, at offset 0.
            textPaint.setColor(i == currentItem && offset == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + (i - currentItem) * itemHeight + offset;
            canvas.drawText(adapter.getItem(i), x, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            // Stops a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            offset += event.getY() - lastY;
            lastY = event.getY();
            // Dragging down brings the previous item to the middle, dragging up the next one.
            while (offset > itemHeight / 2f && currentItem > 0) {
                currentItem--;
                offset -= itemHeight;
            }
            // Example with itemHeight 120: an offset of -130 passes -60, so currentItem goes up by
            // one and offset becomes -10.
            while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
                currentItem++;
                offset += itemHeight;
            }
            // At the first or last item the loops stop stepping, so this keeps the drag within
            // half an item past the end.
            offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Snaps to currentItem at once, with no settle animation.
            offset = 0;
            invalidate();
            break;
        }
        // Consumes every event once an adapter is set, so the MOVE and UP events that follow keep
        // arriving.
        return true;
    }
}
