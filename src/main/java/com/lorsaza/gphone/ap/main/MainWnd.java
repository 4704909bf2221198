package com.lorsaza.gphone.ap.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.lorsaza.gphone.ap.setup.AppSetupWnd;
import com.lorsaza.gphone.ap.wnd.EditListWnd;
import com.lorsaza.gphone.ap.wnd.TopWndClickListener;
import com.lorsaza.gphone.aprofile.R;

import unnamed.PageChangeForwarder;
import unnamed.ProfileListFragment;
import unnamed.RuleListFragment;
import unnamed.SetupStep;
import unnamed.SlidingDrawerActivity;
import unnamed.UserLogFragment;
import unnamed.WeakActivityPagerAdapter;

/**
 * The launcher window: the app drawer around three tabs, the profile list, the rule list and the
 * run log, and an add button that hands its tap to the tab shown. EXTRA_MODE picks the tab as its
 * callers pass it: 1 profiles, 2 rules, 3 the log; other values leave the shown tab as it is.
 * EXTRA_SOURCE tells which notification or widget opened the window. While the setup wizard has a
 * step left to show, the window opens it on top.
 */
public final class MainWnd extends SlidingDrawerActivity {
	public static final String EXTRA_MODE = MainWnd.class.getName() + ".mode";
	public static final String EXTRA_SOURCE = MainWnd.class.getName() + ".src";
	public static final int PAGE_PROFILES = 0, PAGE_RULES = 1, PAGE_LOG = 2;
	public static int sState;

	public ViewPager pager;
	public PagerAdapter pagerAdapter;

	public static final class PagerAdapter extends WeakActivityPagerAdapter {
		public final String[] titles;

		public PagerAdapter(Activity activity, FragmentManager fragmentManager) {
			super(activity, fragmentManager);
			titles = new String[] {activity.getString(R.string.page_profiles), activity.getString(R.string.page_auto_rules), activity.getString(R.string.page_run_log)};
		}

		@Override
		public final int getCount() {
			return titles.length;
		}

		@Override
		public final Fragment getItem(int position) {
			if (PAGE_LOG == position) {
				return new UserLogFragment();
			}
			return PAGE_RULES == position ? new RuleListFragment() : new ProfileListFragment();
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public Object CreateAdManager() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		pagerAdapter = new PagerAdapter(this, getSupportFragmentManager());
		pager = requireView(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new PageChangeForwarder(this));
		((PagerSlidingTabStrip) requireView(R.id.tabs)).setViewPager(pager);
		requireView(R.id.add).setOnClickListener(new TopWndClickListener(this));
		// A recreated window keeps the tab it showed.
		if (null == savedInstanceState) {
			showMode(getIntent());
			if (AppSetupWnd.StepViewModel.resolveStep(SetupStep.GET_STARTED) != SetupStep.REQUEST_PERMISSION_DONE) {
				startActivity(new Intent(this, AppSetupWnd.class));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_wnd, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (R.id.menu_edit_list == item.getItemId()) {
			// The list shown is the one reordered: profiles, or else the rules.
			startActivity(new Intent(this, EditListWnd.class).putExtra(EditListWnd.EXTRA_SHOW_DESC, PAGE_PROFILES == pager.getCurrentItem()));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showMode(intent);
	}

	private void showMode(Intent intent) {
		final int page = (null == intent ? -1 : intent.getIntExtra(EXTRA_MODE, -1)) - 1;
		if (0 <= page && page < pagerAdapter.getCount()) {
			pager.setCurrentItem(page);
		}
	}
}
