/*
 * Lets the user pick a shortcut and hands its intent and label back to the caller. onCreate
 * defaults the result to RESULT_CANCELED and adds the nested ShortcutsListFrg under a fixed tag.
 * When a shortcut is chosen, the fragment sets RESULT_OK with EXTRA_INTENT and EXTRA_LABEL and
 * finishes the activity. The screen posts itself to ActivityDispatcher on the first fragment
 * resume and creates no native ad manager.
 */
package com.lorsaza.gphone.ap.wnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import unnamed.ActivityDispatcher;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.ShortcutListFragment2;
import unnamed.StringUtils;

public final class PickShortcutWnd extends AppBaseWnd
		implements InterstitialManager.Listener {

	public static final String EXTRA_INTENT = StringUtils.appendSuffix(PickShortcutWnd.class.getName(), ".i");
	public static final String EXTRA_LABEL = StringUtils.appendSuffix(PickShortcutWnd.class.getName(), ".p");
	public static final class ShortcutsListFrg extends ShortcutListFragment2
	{
		@Override
		public final void launchShortcut(Intent si, String label) {
			// Once detached this does nothing, so the result stays RESULT_CANCELED.
			Activity act = getActivity();
			if (null != act) {
				Intent ret = new Intent();
				ret.putExtra(EXTRA_INTENT, si);
				ret.putExtra(EXTRA_LABEL, label);
				act.setResult(Activity.RESULT_OK, ret);
				act.finish();
			}
		}
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pick_shortcut_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		setResult(Activity.RESULT_CANCELED);
		FragmentManager fm = getSupportFragmentManager();
		// Looking up by tag keeps a recreated activity from adding a second list, since the
		// FragmentManager restores the old one.
		ShortcutListFragment2 frg = (ShortcutListFragment2) fm.findFragmentByTag("ShortcutsListFrg");
		if (null == frg) {
			try {
				// If reflection fails, onCreate returns with an empty container and the canceled
				// result.
				frg = ShortcutsListFrg.class.newInstance();
			} catch (Exception e) {
				return;
			}
			FragmentTransaction tx = fm.beginTransaction();
			tx.add(R.id.container, frg, "ShortcutsListFrg");
			AppHelpers.commitSafely(this, tx);
		}
	}

	@Override
	public final void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);

		super.onDestroy();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();

		// Posted only on the first fragment resume; later resumes skip it.
		if (GetResumeFragmentsCalledCount() == 1)
		{
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final String getAdUnitId() {
		return "/PickShortcut";
	}

	@Override
	public final void onClosed() {

	}

	@Override
	public final void onStateChanged(boolean foreground) {
		if (foreground) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}
}
