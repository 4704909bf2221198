/*
 * Custom view that draws a drag grip as two columns of circular ridges stacked down its height.
 * Ridge size and gap come from dimension resources, and gravity and color come from the view's
 * attributes. onSizeChanged records the view size, and onDraw uses it to place the grid
 * horizontally by gravity and to center it vertically inside the padding. onMeasure asks for a
 * width of two ridges plus one gap plus horizontal padding, and a height of one ridge.
 */
package com.mobeta.android.dslv_ext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

public class DragGripView extends View {
	/**
	 * Order matters: the TypedArray reads gravity at index 0 and color at index 1.
	 */
	public static final int[] ATTRS = {android.R.attr.gravity, android.R.attr.color};
	public final Paint paint;
	public final RectF rect = new RectF();
	public final float ridgeGap;
	public final float ridgeSize;
	public int viewHeight;
	public int viewWidth;
	public int gravity = Gravity.LEFT;

	public DragGripView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet, 0);
		TypedArray attrs = context.obtainStyledAttributes(attributeSet, ATTRS);
		// The default LEFT takes the left branch in onDraw.
		this.gravity = attrs.getInteger(0, Gravity.LEFT);
		int color = attrs.getColor(1, 858993459);
		attrs.recycle();
		Resources resources = getResources();
		this.ridgeSize = resources.getDimensionPixelSize(R.dimen.dslv_ext_drag_grip_ridge_size);
		this.ridgeGap = resources.getDimensionPixelSize(R.dimen.dslv_ext_drag_grip_ridge_gap);
		this.paint = new Paint();
		this.paint.setColor(color);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = this.ridgeSize;
		float gap = this.ridgeGap;
		// Two ridges with one gap between them; for example, size 4 and gap 2 give 2*6-2 = 10.
		float gripWidth = (2.0f * (size + gap)) - gap;
		// horizontal gravity: center, right, anything else = left
		int horizontalGravity = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		float left;
		if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
			left = getPaddingLeft() + (((this.viewWidth - getPaddingLeft() - getPaddingRight()) - gripWidth) / 2.0f);
		} else if (horizontalGravity != Gravity.RIGHT) {
			left = getPaddingLeft();
		} else {
			// Right gravity lines up the grip's right edge with the right padding.
			left = (getWidth() - getPaddingRight()) - gripWidth;
		}
		// Counts how many ridge-plus-gap steps fit in the padded height, where the last ridge
		// needs no trailing gap. With height 30, no padding, size 4 and gap 2, this gives (30+2)/6
		// = 5 rows.
		int rows = (int) (((this.viewHeight - (getPaddingTop() + getPaddingBottom())) + gap) / (size + gap));
		float paddingTop = getPaddingTop();
		// Splits the leftover height evenly above and below the grid. In the example, 30 - (5*6-2)
		// = 2, so the first row starts 1 pixel below the top padding.
		float top = (((this.viewHeight - (getPaddingTop() + getPaddingBottom())) - (((size + gap) * rows) - gap)) / 2.0f) + paddingTop;
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < 2; column++) {
				// Each cell is size by size and steps by size+gap per column and per row, so every
				// oval drawn is a circle.
				this.rect.set((column * (size + gap)) + left, (row * (size + gap)) + top, (column * (size + gap)) + left + size, (row * (size + gap)) + top + size);
				canvas.drawOval(this.rect, this.paint);
			}
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float size = this.ridgeSize;
		float gap = this.ridgeGap;
		// The desired width is left padding plus grip width plus right padding, and the desired
		// height is one ridge; resolveSize reconciles each with the parent's spec.
		int width = getPaddingLeft() + ((int) ((((size + gap) * 2.0f) - gap) + 0.0f));
		setMeasuredDimension(resolveSize(width + getPaddingRight(), widthMeasureSpec), resolveSize((int) (size + 0.0f), heightMeasureSpec));
	}

	@Override
	public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// onDraw lays out the grid from these stored values rather than from the measured size.
		this.viewHeight = height;
		this.viewWidth = width;
	}
}
