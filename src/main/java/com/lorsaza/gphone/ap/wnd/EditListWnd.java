/*
 * Hosts one of two list fragments under a toolbar, chosen by the EXTRA_SHOW_DESC intent flag, and
 * hooks into ActivityDispatcher. When the flag is true or missing it shows ProfileListFrg,
 * otherwise EditRuleListFragment. The first fragment resume shows an ad and posts the screen to
 * the dispatcher. Foreground notices add it to the dispatcher's listeners, and onDestroy removes
 * it.
 */
package com.lorsaza.gphone.ap.wnd;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.aprofile.R;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.EditRuleListFragment;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.ProfileListFrg;

public final class EditListWnd extends AppBaseWnd
		implements InterstitialManager.Listener {

	public static final String EXTRA_SHOW_DESC = EditListWnd.class.getName() + ".epor";

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final String getAdUnitId() {
		return "/EditList";
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_list_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		boolean showDesc = getIntent().getBooleanExtra(EXTRA_SHOW_DESC, true);
		// The description shows only when showDesc is false and the "rule_priority" preference is
		// true, which is its default. For example, showDesc false with the preference unset gives
		// VISIBLE, while showDesc true always gives GONE.
		requireView(R.id.desc)
				.setVisibility(!showDesc
						&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("rule_priority", true)
						? View.VISIBLE : View.GONE);

		// The fragment is added only on a fresh start; after recreation the FragmentManager
		// restores the "frg" fragment itself.
		if (null == savedInstanceState) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment frg = fm.findFragmentByTag("frg");
			if (null == frg) {
				FragmentTransaction tx = fm.beginTransaction();
				tx.add(R.id.container,
						showDesc ? new ProfileListFrg() : new EditRuleListFragment(), "frg");
				AppHelpers.commitSafely(this, tx);
			}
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

		if (GetResumeFragmentsCalledCount() == 1)
		{
			showAd("/Ad/EditList");
			ActivityDispatcher.postWithDelay(this);
		}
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
