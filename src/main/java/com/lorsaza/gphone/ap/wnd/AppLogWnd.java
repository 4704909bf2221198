/*
 * Shows the app log in a ViewPager. LogPageInfo supplies the two texts: the main log from
 * AppLogHelper.readLogDefault and the background log from AppLogHelper.readLog. The pager adapter
 * built in onCreate pages them.
 */
package com.lorsaza.gphone.ap.wnd;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.aprofile.R;

import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppLogActions;
import unnamed.AppLogHelper;
import unnamed.NativeAdHolder;

/**
 * Shows the app log in two pages: the main log and the background log.
 */
public final class AppLogWnd extends AppBaseWnd {

	public static final class LogPagerAdapter extends AppLogActions {
		public LogPagerAdapter(FragmentActivity act) {
			super(act);
		}
	}

	public static final class LogPageInfo extends AppLogActions.AppLogContentFragment {
		@Override
		public String getMainLog(FragmentActivity act) {
			return AppLogHelper.readLogDefault(act);
		}

		@Override
		public String getBackgroundLog(FragmentActivity act) {
			return AppLogHelper.readLog(act);
		}
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_log_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		ViewPager pager = findViewById(R.id.pager);
		// The pager adapter gets the window and its support fragment manager, so the pages are
		// fragments owned by this window.
		pager.setAdapter(new AppLogActions.AppLogPagerAdapter(new LogPagerAdapter(this), this,
				getSupportFragmentManager()));
	}

	@Override
	public final String getAdUnitId() {
		// Ad unit suffix for this window.
		return "/AppLog";
	}
}
