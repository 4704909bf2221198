package com.lorsaza.gphone.base.gab.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import unnamed.BaseWnd;

/**
 * The window base under its library name: every window derives from it (through AppBaseWnd,
 * AppDrawerWindow, ...). The window state and toolbar handling live in BaseWnd, which the field
 * views check for; the helpers the windows and fragments call by this name are here.
 */
public abstract class blBaseGgFrgWnd extends BaseWnd {
	/**
	 * Height of the footer that keeps a list's last row clear of the floating action button: the
	 * 56dp button with 16dp margins above and below it.
	 */
	private static final int FAB_FOOTER_HEIGHT_DP = 88;

	/**
	 * Null counts as invalid, and a context with no Activity underneath counts as valid. An
	 * Activity is invalid once it is finishing, destroyed or has no window.
	 */
	public static boolean IsWndInvalid(Context context) {
		if (null == context) {
			return true;
		}
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			final Context base = ((ContextWrapper) context).getBaseContext();
			if (null == base) {
				break;
			}
			context = base;
		}
		if (context instanceof BaseWnd) {
			return ((BaseWnd) context).IsWndInvalid();
		}
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			return activity.isFinishing() || activity.isDestroyed() || activity.getWindow() == null;
		}
		return false;
	}

	/**
	 * The app picks its light or dark theme itself, so the AppCompat night mode follows the system.
	 */
	public static void SetDefaultNightMode() {
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	/**
	 * Adds an empty, non-selectable footer to list so its last row can scroll above the floating
	 * action button.
	 */
	public static void AddFooterViewForFab(Context context, ListView list) {
		if (null == context || null == list) {
			return;
		}
		final View footer = new View(context);
		final int height = Math.round(FAB_FOOTER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		list.addFooterView(footer, null, false);
	}
}
