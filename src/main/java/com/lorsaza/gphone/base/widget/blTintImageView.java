package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view drawn through a colour filter taken from tint for its current drawable state; a
 * null tint draws the image as it is.
 */
public class blTintImageView extends AppCompatImageView {
	public ColorStateList tint;

	public blTintImageView(Context context) {
		super(context);
	}

	public blTintImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public blTintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (null != tint) {
			setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()));
		}
	}
}
