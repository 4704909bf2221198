package com.lorsaza.gphone.base.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lorsaza.gphone.base.widget.blNoLeakWebView;

import unnamed.BaseWnd;
import unnamed.WebGoBackHandler;

/**
 * Joins an about window to its web view: the window hears the page events, Back first steps back
 * through the page history, and the menu's email and translate actions are built here.
 */
public final class blAboutWndHelper {
	public static final String SUPPORT_EMAIL = "support@mail.example";

	public final blNoLeakWebView webView;

	public blAboutWndHelper(BaseWnd wnd, blNoLeakWebView webView) {
		this.webView = webView;
		if (wnd instanceof blNoLeakWebView.PageListener) {
			webView.pageListener = (blNoLeakWebView.PageListener) wnd;
		}
		wnd.AddOnBackPressedCallback(new WebGoBackHandler(this));
	}

	/**
	 * Opens an email to support whose subject names the app and its version. Nothing happens when
	 * no app can send it.
	 */
	public void sendEmail(Activity activity) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { SUPPORT_EMAIL });
		intent.putExtra(Intent.EXTRA_SUBJECT, getAppTitle(activity));
		try {
			activity.startActivity(Intent.createChooser(intent, null));
		} catch (Exception ignored) {
		}
	}

	/**
	 * A mailto link to support with a subject offering a translation of the app.
	 */
	public Uri getTranslateUri(Context context) {
		return Uri.parse("mailto:" + SUPPORT_EMAIL + "?subject=" + Uri.encode(getAppTitle(context) + " - translation"));
	}

	private static String getAppTitle(Context context) {
		final CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		String version = "";
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (null != info.versionName) {
				version = " " + info.versionName;
			}
		} catch (Exception ignored) {
		}
		return label + version;
	}
}
