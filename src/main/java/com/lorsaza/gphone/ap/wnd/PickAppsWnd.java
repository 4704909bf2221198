/*
 * Lets the user pick installed apps and returns them to the calling fragment. launchForResult
 * packs the options and an optional preselection into the intent, and onCreate reads them back and
 * adds the nested AppsListFrg. That fragment takes its initial selection from packageNames and
 * reports counts to the toolbar subtitle. finish collects the checked entries into the result, and
 * the first fragment resume posts the screen to ActivityDispatcher.
 */
package com.lorsaza.gphone.ap.wnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import unnamed.ActivityDispatcher;
import unnamed.AppBaseWnd;
import unnamed.AppListFragment;
import unnamed.AppLocale;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.StringUtils;

public final class PickAppsWnd extends AppBaseWnd
		implements InterstitialManager.Listener {

	public static final String EXTRA_MULTI_SELECT = StringUtils.appendSuffix(PickAppsWnd.class.getName(), ".sm");
	public static final String EXTRA_LAUNCHABLE_ONLY = StringUtils.appendSuffix(PickAppsWnd.class.getName(), ".la");
	public static final String EXTRA_SHOW_DISABLED = StringUtils.appendSuffix(PickAppsWnd.class.getName(), ".dh");
	public static final String EXTRA_PACKAGE_NAMES = StringUtils.appendSuffix(PickAppsWnd.class.getName(), ".pns");
	public static final String EXTRA_APP_NAMES = StringUtils.appendSuffix(PickAppsWnd.class.getName(), ".ans");
	/**
	 * Reaches back to the hosting PickAppsWnd through getActivity(), returning null or doing
	 * nothing once detached.
	 */
	public static final class AppsListFrg extends AppListFragment
	{
		@Override
		public final ArrayList getInitialSelection() {
			PickAppsWnd wnd = (PickAppsWnd) getActivity();
			if (null != wnd) {
				return wnd.packageNames;
			} else {
				return null;
			}
		}

		@Override
		public final void updateSelectionCount(int selCount, int totalCount) {
			PickAppsWnd wnd = (PickAppsWnd) getActivity();
			if (null != wnd) {
				ActionBar ab = wnd.getSupportActionBar();
				if (null != ab) {
					// Shows selected over total, formatted with the app's current locale; for
					// example, 3 of 12 apps checked gives "3/12".
					ab.setSubtitle(String.format(AppLocale.getCurrentLocale(),
							"%d/%d", selCount, totalCount));
				}
			}
		}
	}

	/**
	 * Package names preselected by the caller; this is null when the intent carried none.
	 */
	public ArrayList<String> packageNames;
	public AppsListFrg appsListFrg;

	public static void launchForResult(Fragment frg, int requestCode, boolean multiSelect,
									   boolean launchableOnly, boolean showDisabled,
									   ArrayList<String> initialSelectedAppPackageNames) {
		Intent si = new Intent(frg.getActivity(), PickAppsWnd.class);
		si.putExtra(EXTRA_MULTI_SELECT, multiSelect);
		si.putExtra(EXTRA_LAUNCHABLE_ONLY, launchableOnly);
		si.putExtra(EXTRA_SHOW_DISABLED, showDisabled);
		// The package list extra is added only when given, so onCreate otherwise reads
		// packageNames as null.
		if (null != initialSelectedAppPackageNames) {
			si.putStringArrayListExtra(EXTRA_PACKAGE_NAMES, initialSelectedAppPackageNames);
		}
		frg.startActivityForResult(si, requestCode, null);
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return null;
	}

	@Override
	public final void finish() {
		// This runs on every finish, so the result is always RESULT_OK. With nothing checked, both
		// extras are null rather than empty lists. It relies on appsListFrg having been set in
		// onCreate.
		ArrayList<AppListFragment.AppEntry> entries = appsListFrg.getCheckedEntries();
		ArrayList<String> checkedPackageNames = entries.size() == 0 ? null : new ArrayList<>();
		ArrayList<String> checkedAppNames = entries.size() == 0 ? null : new ArrayList<>();
		for (AppListFragment.AppEntry entry : entries) {
			checkedPackageNames.add(entry.packageName);
			checkedAppNames.add(entry.label);
		}

		Intent ret = new Intent();
		ret.putExtra(EXTRA_PACKAGE_NAMES, checkedPackageNames);
		ret.putExtra(EXTRA_APP_NAMES, checkedAppNames);
		setResult(Activity.RESULT_OK, ret);
		super.finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pick_apps_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		// RESULT_CANCELED stands until finish replaces it.
		setResult(Activity.RESULT_CANCELED);
		Intent si = getIntent();
		packageNames = si.getStringArrayListExtra(EXTRA_PACKAGE_NAMES);
		// Defaults when an extra is missing: multiSelect false, launchableOnly true, showDisabled
		// false.
		boolean multiSelect = si.getBooleanExtra(EXTRA_MULTI_SELECT, false);
		boolean launchableOnly = si.getBooleanExtra(EXTRA_LAUNCHABLE_ONLY, true);
		boolean showDisabled = si.getBooleanExtra(EXTRA_SHOW_DISABLED, false);
		appsListFrg = (AppsListFrg) AppListFragment.addToActivity(this, R.id.container,
				"MyAppsListFrg", multiSelect, launchableOnly, showDisabled,
				AppsListFrg.class);
	}

	@Override
	public final void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);

		super.onDestroy();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();

		// Posted only on the first fragment resume, so later resumes do not post again.
		if (GetResumeFragmentsCalledCount() == 1)
		{
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final String getAdUnitId() {
		return "/PickApps";
	}

	@Override
	public final void onClosed() {

	}

	@Override
	public final void onStateChanged(boolean foreground) {
		// Joins the dispatcher's listeners when brought to the foreground; onDestroy removes it.
		if (foreground) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}
}
