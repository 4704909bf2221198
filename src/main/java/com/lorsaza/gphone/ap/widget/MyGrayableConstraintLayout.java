/*
 * Draws this ConstraintLayout's children grayed out and half transparent while the layout is
 * disabled. The constructor builds the gray paint once, and dispatchDraw applies it through an
 * offscreen layer only when isEnabled() is false.
 */
package com.lorsaza.gphone.ap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class MyGrayableConstraintLayout extends ConstraintLayout {

	public final Paint grayPaint;

	public MyGrayableConstraintLayout(@NonNull final Context context,
			@Nullable final AttributeSet attrs) {
		super(context, attrs);
		grayPaint = new Paint();
		final ColorMatrix cm = new ColorMatrix();
		// A saturation of 0 turns every color into its gray level.
		cm.setSaturation(0.f);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		grayPaint.setAlpha(0x80);
	}

	@Override
	public final void dispatchDraw(@NonNull final Canvas canvas) {
		if (!isEnabled()) {
			// The children are drawn into a layer the size of the view. restore() then composites
			// that layer using grayPaint's filter and its alpha of 0x80 out of 255.
			canvas.saveLayer(0.f, 0.f, getWidth(), getHeight(), grayPaint);
			super.dispatchDraw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
	}
}
