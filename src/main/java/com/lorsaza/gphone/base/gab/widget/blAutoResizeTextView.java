/*
 * Text view with uniform auto-sizing turned on, so the text shrinks within the default size bounds
 * to fit.
 */
package com.lorsaza.gphone.base.gab.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view whose text size shrinks so the text fits its bounds.
 */
public class blAutoResizeTextView extends AppCompatTextView {
	public blAutoResizeTextView(Context context) {
		this(context, null);
	}

	public blAutoResizeTextView(Context context, AttributeSet attrs) {
		// Uses textViewStyle as the default style, so it is styled like a plain TextView.
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public blAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
	}
}
