// Stand-in for the unserved materialrangebar library: a slider View with ticks and one or two pins.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The ticks run from tickStart to tickEnd by tickInterval; the pins sit on ticks and are read and
 * reported as tick indices. With the range off, only the right pin is shown and moved. The layout
 * attributes tickStart, tickEnd, tickInterval (floats) and rangeBar (boolean) set the start values.
 */
public class RangeBar extends View {
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex);
    }

    private float tickStart = 0f;
    private float tickEnd = 100f;
    private float tickInterval = 1f;
    private boolean isRange = true;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(final Context context) {
        this(context, null);
    }

    public RangeBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                final String name = attrs.getAttributeName(i);
                if ("tickStart".equals(name)) {
                    tickStart = attrs.getAttributeFloatValue(i, tickStart);
                } else if ("tickEnd".equals(name)) {
                    tickEnd = attrs.getAttributeFloatValue(i, tickEnd);
                } else if ("tickInterval".equals(name)) {
                    tickInterval = attrs.getAttributeFloatValue(i, tickInterval);
                } else if ("rangeBar".equals(name)) {
                    isRange = attrs.getAttributeBooleanValue(i, isRange);
                }
            }
        }
        rightIndex = getTickCount() - 1;
        barPaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        setMinimumHeight((int) (40 * getResources().getDisplayMetrics().density));
    }

    public void setOnRangeBarChangeListener(final OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRangeBarEnabled(final boolean enabled) {
        isRange = enabled;
        if (!enabled) {
            setIndices(0, rightIndex);
        }
        invalidate();
    }

    public float getTickStart() {
        return tickStart;
    }

    public float getTickEnd() {
        return tickEnd;
    }

    public float getTickInterval() {
        return tickInterval;
    }

    public void setTickStart(final float tickStart) {
        this.tickStart = tickStart;
        setIndices(leftIndex, rightIndex);
    }

    public void setTickEnd(final float tickEnd) {
        this.tickEnd = tickEnd;
        setIndices(leftIndex, rightIndex);
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /**
     * Puts the single pin on the tick nearest to the value.
     */
    public void setSeekPinByValue(final float value) {
        setIndices(0, indexOf(value));
    }

    public void setRangePinsByValue(final float leftValue, final float rightValue) {
        setIndices(indexOf(leftValue), indexOf(rightValue));
    }

    private int getTickCount() {
        return Math.max(1, (int) ((tickEnd - tickStart) / tickInterval) + 1);
    }

    private int indexOf(final float value) {
        return Math.round((value - tickStart) / tickInterval);
    }

    private void setIndices(int left, int right) {
        final int last = getTickCount() - 1;
        // Pin values outside the ticks are clamped here, with no error. The library's RangeBar
        // throws IllegalArgumentException for pins set by out-of-range values.
        right = Math.max(0, Math.min(right, last));
        left = isRange ? Math.max(0, Math.min(left, right)) : 0;
        if (left != leftIndex || right != rightIndex) {
            leftIndex = left;
            rightIndex = right;
            invalidate();
            if (listener != null) {
                listener.onRangeChangeListener(this, leftIndex, rightIndex);
            }
        }
    }

    private float pad() {
        return getHeight() / 2f;
    }

    private float xOf(final int index) {
        final int last = getTickCount() - 1;
        final float width = getWidth() - 2 * pad();
        return pad() + (last == 0 ? 0 : width * index / last);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final float y = getHeight() / 2f;
        final float radius = getHeight() / 4f;
        final boolean on = isEnabled();
        barPaint.setColor(Color.LTGRAY);
        canvas.drawLine(pad(), y, getWidth() - pad(), y, barPaint);
        barPaint.setColor(on ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, barPaint);
        pinPaint.setColor(on ? Color.rgb(0x0D, 0x47, 0xA1) : Color.DKGRAY);
        if (isRange) {
            canvas.drawCircle(xOf(leftIndex), y, radius, pinPaint);
        }
        canvas.drawCircle(xOf(rightIndex), y, radius, pinPaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final int last = getTickCount() - 1;
        final float width = getWidth() - 2 * pad();
        final int index = width <= 0 ? 0 : Math.round((event.getX() - pad()) / width * last);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            draggingLeft = isRange && Math.abs(index - leftIndex) < Math.abs(index - rightIndex);
        }
        if (draggingLeft) {
            setIndices(Math.min(index, rightIndex), rightIndex);
        } else {
            setIndices(leftIndex, Math.max(index, leftIndex));
        }
        return true;
    }
}
