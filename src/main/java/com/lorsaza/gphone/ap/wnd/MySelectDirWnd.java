/*
 * Directory picker screen that applies the app's theme, plus the status bar color when
 * StatusBarColors returns a non-zero one. Both are set before SelectDirectoryWnd's own onCreate
 * runs, so the base screen is built with them.
 */
package com.lorsaza.gphone.ap.wnd;

import android.os.Bundle;
import android.view.Window;

import unnamed.FragmentHelper;
import unnamed.SelectDirectoryWnd;
import unnamed.StatusBarColors;
import unnamed.SystemBars;

public final class MySelectDirWnd extends SelectDirectoryWnd {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setTheme(FragmentHelper.getThemeResource(this));
		Window window = getWindow();
		if (window != null) {
			// Any failure while reading the status bar color is ignored.
			try {
				window.getStatusBarColor();
			} catch (Throwable e) {}
		}
		int color = StatusBarColors.getStatusBarColor(this);
		if (color != 0) {
			SystemBars.setStatusBarColor(this, color);
		}
		super.onCreate(savedInstanceState);
	}
}
