package com.lorsaza.gphone.ap.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a window shows: the text of every TextView under a view, one a line. */
public final class Screen {
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
