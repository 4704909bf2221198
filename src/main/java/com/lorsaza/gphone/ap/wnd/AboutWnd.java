/*
 * Shows bundled HTML pages in a WebView, chosen by a page index passed in the intent.
 * launchForResult stores the index, and onCreate maps it to an asset URL; some pages use a locale
 * folder from getAssetBaseUrl. URLs with an anchor are loaded once in onCreate and again from a
 * delayed task in onResumeFragments. onPageFinished adds a dark stylesheet, and onDestroy detaches
 * and destroys the WebView.
 */
package com.lorsaza.gphone.ap.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.blNoLeakWebView;
import com.lorsaza.gphone.base.wnd.blAboutWndHelper;

import java.util.Locale;

import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppLocale;
import unnamed.Analytics;
import unnamed.AnalyticsTracker;
import unnamed.ActivityTask;
import unnamed.BaseApp;
import unnamed.DialogHostFragment;
import unnamed.FragmentHelper;
import unnamed.NativeAdHolder;
import unnamed.NotificationHelper2;
import unnamed.PrefsEditorUtil;
import unnamed.StringUtils;

public final class AboutWnd extends AppBaseWnd implements blNoLeakWebView.PageListener {
	/**
	 * This extra is left out for DEFAULT_PAGE. onCreate reads it with DEFAULT_PAGE as the
	 * fallback, so leaving it out gives the same result.
	 */
	private static final String EXTRA_START_PAGE = "sp";

	/**
	 * These are the page indices handled by the switch in onCreate. Any value not listed there
	 * loads the about page.
	 */
	public static final int DEFAULT_PAGE = 0;
	private static final int PAGE_WHATS_NEW = 1;
	private static final int PAGE_DESCRIPTION = 2;
	private static final int PAGE_FREE_PRO = 3;
	private static final int PAGE_FAQ = 4;
	private static final int PAGE_SYNC_TO_CLOUD = 5;
	private static final int PAGE_ROOT = 6;
	private static final int PAGE_ADB = 7;
	private static final int PAGE_SYS_APP = 8;
	private static final int PAGE_OSS_LICENSES = 9;

	public blAboutWndHelper helper;
	/**
	 * This holds an anchored URL waiting to be reloaded. It is null when there is nothing to
	 * reload.
	 */
	public String pendingUrl;
	public ViewGroup webViewContainer;
	public blNoLeakWebView webView;
	public int startPage;

	/**
	 * When activity is null, nothing is launched and the request code is never used.
	 */
	public static void launchForResult(final int startPage, final int requestCode,
			@Nullable final Activity activity) {

		Intent intent;
		if (activity != null) {
			intent = new Intent(activity, AboutWnd.class);
			if (startPage != DEFAULT_PAGE) {
				intent.putExtra(EXTRA_START_PAGE, startPage);
			}
		} else {
			return;
		}

		activity.startActivityForResult(intent, requestCode);
	}

	@NonNull
	@SuppressLint("DefaultLocale")
	public static String getAssetBaseUrl(@NonNull final Context context) {
		final Locale loc = AppLocale.getContextLocale(context);
		final String lang = loc.getLanguage().toLowerCase(Locale.US);
		final String country = loc.getCountry().toLowerCase(Locale.US);

		// This check must come before the list below, because that list also contains zh.
		// Otherwise mainland China would get the generic zh/ folder.
		if (lang.equals("zh") && country.equals("cn")) {
			return "file:///android_asset/zh-rCN/";
		}
		// Both codes are checked because Java's Locale can report Hebrew as either iw or he.
		if (lang.equals("iw") || lang.equals("he")) {
			return "file:///android_asset/iw/";
		}
		if (lang.equals("pt")) {
			if (country.equals("br")) {
				return "file:///android_asset/pt-rBR/";
			} else {
				return "file:///android_asset/pt/";
			}
		}
		if (lang.equals("cs") || lang.equals("de") || lang.equals("es") || lang.equals("fr")
				|| lang.equals("it") || lang.equals("ja") || lang.equals("pl")
				|| lang.equals("ru") || lang.equals("sk") || lang.equals("sv")
				|| lang.equals("th") || lang.equals("vi") || lang.equals("zh")) {
			return StringUtils.joinPath("file:///android_asset/", lang, "/");
		}
		return "file:///android_asset/en/";
	}

	@NonNull
	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the layout cannot be inflated, the activity finishes before any field is set.
		// onDestroy handles those null fields.
		try {
			setContentView(R.layout.about_wnd);
		} catch (final Throwable ex) {
			finish();
			return;
		}

		SetSupportActionBar(R.id.toolbar_top);

		final Bundle extras = getIntent().getExtras();
		webViewContainer = requireView(R.id.web_view_container);

		webView = requireView(R.id.web_view);

		// A fully transparent background lets whatever is behind the WebView show through.
		webView.setBackgroundColor(0x00_00_00_00);
		// A failure while applying these settings is ignored, and the page is still loaded.
		try {
			final WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
		} catch (final Throwable ignored) {
		}

		startPage = extras != null ? extras.getInt(EXTRA_START_PAGE, DEFAULT_PAGE) : DEFAULT_PAGE;
		final String assetBase = getAssetBaseUrl(this);
		final String loadUrl;
		switch (startPage) {
			case PAGE_WHATS_NEW:
				// Stores the number from app_version_code under "last_ver". Integer.parseInt
				// throws if that string is not an integer.
				final SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
				ed.putInt("last_ver",
						Integer.parseInt(((CoreApp) BaseApp.getInstance()).getResources()
								.getString(R.string.app_version_code)));
				PrefsEditorUtil.applyEdits(ed);
				NotificationHelper2.cancelNotification(100);
				// Analytics is set up only on a fresh creation, not when the activity is recreated
				// from saved state.
				if (savedInstanceState == null && AnalyticsTracker.Holder.INSTANCE.isEnabled()) {
					Analytics.getAnalytics(this);
				}
				// The what's-new, FAQ and license pages use fixed URLs outside the locale folders.
				loadUrl = "file:///android_asset/whats_new.htm";
				break;

			case PAGE_DESCRIPTION:
				loadUrl = StringUtils.resolvePage(assetBase, "desc.htm");
				break;

			case PAGE_FREE_PRO:
				loadUrl = StringUtils.resolvePage(assetBase, "free_pro.htm");
				break;

			case PAGE_FAQ:
				loadUrl = "file:///android_asset/faq.htm";
				break;

			case PAGE_SYNC_TO_CLOUD:
				loadUrl = "file:///android_asset/faq.htm#sync_to_cloud";
				break;

			case PAGE_ROOT:
				loadUrl = "file:///android_asset/faq.htm#root";
				break;

			case PAGE_ADB:
				loadUrl = "file:///android_asset/faq.htm#adb";
				break;

			case PAGE_SYS_APP:
				loadUrl = "file:///android_asset/faq.htm#sys_app";
				break;

			case PAGE_OSS_LICENSES:
				setTitle(R.string.bl_oss_title);
				loadUrl = "file:///android_asset/oss_licenses.htm";
				break;

			case DEFAULT_PAGE:
			default:
				loadUrl = StringUtils.resolvePage(assetBase, "about.htm");
				break;
		}

		// The helper is created before loadUrl, so it already exists when the first page begins
		// loading.
		helper = new blAboutWndHelper(this, webView);

		webView.loadUrl(loadUrl);

		// anchors are applied again once the page is shown
		if (loadUrl.lastIndexOf("#") >= 0) {
			// The delayed task in onResumeFragments loads this URL and then clears it. URLs
			// without '#' leave the field null, so no reload is scheduled.
			pendingUrl = loadUrl;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(@NonNull final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.about_wnd, menu);
		return true;
	}

	@Override
	public final void onDestroy() {
		// The WebView is removed from its container and parent and its client is cleared before
		// destroy(). Any error during this is swallowed so that super.onDestroy() still runs.
		try {
			if (webViewContainer != null) {
				webViewContainer.removeAllViews();
			}
			if (webView != null) {
				final ViewParent parent = webView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(webView);
				}
				webView.setWebViewClient(null);
				webView.destroy();
			}
		} catch (final Throwable ignored) {
		}
		webViewContainer = null;
		webView = null;
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// While the window is not visible, the item is consumed without any action.
		if (!IsVisible()) {
			return true;
		}

		final int id = item.getItemId();
		if (id == R.id.menu_email) {
			if (helper != null) {
				helper.sendEmail(this);
			}
			return true;
		}
		if (id == R.id.menu_translate) {
			if (helper != null) {
				final Uri uri = helper.getTranslateUri(this);
				// If the helper returns no URI, nothing is opened.
				if (uri != null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (final Exception ex) {
						// startActivity throws when no app can handle the view intent, and a
						// message dialog is shown instead.
						DialogHostFragment.show(this, null,
								getString(R.string.bl_no_app_found));
					}
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();

		// The ad is shown only on the first resume and never on the what's-new page.
		if (GetResumeFragmentsCalledCount() == 1 && startPage != PAGE_WHATS_NEW) {
			showAd("/Ad/About");
		}

		if (pendingUrl != null && webView != null) {
			// After 300 ms the anchored URL is loaded again and pendingUrl is cleared. Later
			// resumes therefore do not reload it.
			PostDelayed(new ActivityTask(this) {
				@Override
				public final void runOnActivity(@NonNull final Activity ac) {
					final AboutWnd aboutWnd = AboutWnd.this;
					aboutWnd.webView.loadUrl(aboutWnd.pendingUrl);
					aboutWnd.pendingUrl = null;
				}
			}, 300L);
		}
	}

	@NonNull
	@Override
	public final String getAdUnitId() {
		return "/About";
	}

	@Override
	public final void onPageStarted() {
	}

	@Override
	public final void onReceivedError() {
	}

	@Override
	public final void onPageFinished(final WebView view) {
		// In dark mode, a link to main_dark.css is appended to the page head after every finished
		// load, including the anchored reload. If evaluateJavascript throws, the same script is
		// run as a javascript: URL.
		if (FragmentHelper.isDarkMode(this)) {
			final WebView wv = webView;
			final String script = "javascript:var ss=document.createElement('link');ss.type='text/css';ss.rel='stylesheet';ss.href='file:///android_asset/main_dark.css';document.getElementsByTagName('head')[0].appendChild(ss);";
			try {
				wv.evaluateJavascript(script, null);
			} catch (final Exception ex) {
				wv.loadUrl(script);
			}
		}
	}
}
