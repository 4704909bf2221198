/*
 * Outlines the text by drawing it twice in onDraw. The first pass is a stroke in a contrasting
 * color, and the second is the normal fill drawn on top. The text colors, stroke width and style
 * are saved first and restored between the passes.
 */
package com.lorsaza.gphone.ap.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DisplayUtils;
import unnamed.FragmentHelper;

public class OutlineTextView extends AppCompatTextView {

	public OutlineTextView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	public final void onDraw(@NonNull final Canvas canvas) {
		final Paint paint = getPaint();
		final float textSize = getTextSize();
		final ColorStateList oldTextColors = getTextColors();
		final float oldStrokeWidth = paint.getStrokeWidth();
		final Paint.Style oldStyle = paint.getStyle();

		// When FragmentHelper.isDarkMode reports true the outline is black, and otherwise it is
		// white.
		setTextColor(FragmentHelper.isDarkMode(getContext()) ? 0xFF_00_00_00 : 0xFF_FF_FF_FF);
		// The stroke width grows with the text size. For example, when textSize equals dpToPx(18),
		// the ratio is 1, so the width is dpToPx(2).
		paint.setStrokeWidth(DisplayUtils.dpToPx(1.f + textSize / DisplayUtils.dpToPx(18)));
		paint.setStyle(Paint.Style.STROKE);
		super.onDraw(canvas);

		// The old state is restored before the second pass so that the fill is drawn last and
		// covers the inner half of the stroke.
		setTextColor(oldTextColors);
		paint.setStrokeWidth(oldStrokeWidth);
		paint.setStyle(oldStyle);
		super.onDraw(canvas);
	}
}
