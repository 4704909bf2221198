/*
 * Hosts a DndPriorityFragment that edits do-not-disturb priority settings and hands the edited
 * values back to the caller as an activity result. onCreate reads five int extras and passes them
 * to the fragment as arguments, but only when no fragment with the tag already exists. finish
 * reads the fragment's current selections back into the same extras and sets RESULT_OK. An ad is
 * requested on the first onResumeFragments only.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.DeviceInfoUtils;
import unnamed.DndPriorityFragment;
import unnamed.NativeAdHolder;
import unnamed.StringUtils;

public final class EditDndSettingsWnd extends AppBaseWnd {
	/**
	 * Set in onCreate; finish dereferences it without a null check, so finish relies on onCreate
	 * having run first.
	 */
	public DndPriorityFragment fragment;
	/**
	 * Keys are the class name plus a suffix, e.g.
	 * "com.lorsaza.gphone.ap.mode.ui.EditDndSettingsWnd.g"; callers must use these constants.
	 */
	public static final String EXTRA_GROUP = StringUtils.concat(EditDndSettingsWnd.class.getName(), ".g");
	public static final String EXTRA_CALL = StringUtils.concat(EditDndSettingsWnd.class.getName(), ".c");
	public static final String EXTRA_MESSAGE = StringUtils.concat(EditDndSettingsWnd.class.getName(), ".m");
	public static final String EXTRA_SOUND = StringUtils.concat(EditDndSettingsWnd.class.getName(), ".s");

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dnd_settings_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		final int group = getIntent().getIntExtra(EXTRA_GROUP, 0);
		final int call = getIntent().getIntExtra(EXTRA_CALL, 0);
		final int msg = getIntent().getIntExtra(EXTRA_MESSAGE, 0);
		final int sound = getIntent().getIntExtra(EXTRA_SOUND, 0);
		// Unlike the other keys this one has no class-name prefix, and its default of 3 matches
		// the fallback that finish writes.
		final int conversations = getIntent().getIntExtra(".v", 3);

		final FragmentManager fm = getSupportFragmentManager();
		// Reuse the fragment restored by the fragment manager, if any
		DndPriorityFragment frg = (DndPriorityFragment) fm.findFragmentByTag("EditDndSettingsFrg");
		// Only a new fragment is seeded from the intent, so a fragment restored after recreation
		// keeps the user's edits rather than the original values.
		if (frg == null) {
			frg = new DndPriorityFragment();
			final Bundle args = new Bundle();
			args.putInt(DndPriorityFragment.KEY_MASK, group);
			args.putInt(DndPriorityFragment.KEY_CALLS_SOURCE, call);
			args.putInt(DndPriorityFragment.KEY_MESSAGES_SOURCE, msg);
			args.putInt(DndPriorityFragment.KEY_BLOCK_NOTY, sound);
			args.putInt(DndPriorityFragment.KEY_CONVERSATIONS_SOURCE, conversations);
			frg.setArguments(args);
			final FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, frg, "EditDndSettingsFrg");
			AppHelpers.commitSafely(this, ft);
		}
		fragment = frg;
		// The default result, which finish replaces with RESULT_OK whenever it runs.
		setResult(RESULT_CANCELED);
	}

	@Override
	public final void finish() {
		final Intent r = new Intent();
		int group = fragment.buildMask();
		r.putExtra(EditDndSettingsWnd.EXTRA_GROUP, group);

		int opt;
		// Indexes 1 and 2 pass through unchanged; a missing choice or any other index, for example
		// 5, becomes 0.
		switch (fragment.callsChoice != null ? fragment.callsChoice.selectedIndex : 0) {
		case 1:
			opt = 1;
			break;
		case 2:
			opt = 2;
			break;
		default:
			opt = 0;
			break;
		}
		r.putExtra(EditDndSettingsWnd.EXTRA_CALL, opt);

		switch (fragment.messagesChoice != null ? fragment.messagesChoice.selectedIndex : 0) {
		case 1:
			opt = 1;
			break;
		case 2:
			opt = 2;
			break;
		default:
			opt = 0;
			break;
		}
		r.putExtra(EditDndSettingsWnd.EXTRA_MESSAGE, opt);

		r.putExtra(EditDndSettingsWnd.EXTRA_SOUND, fragment.blockNotyMode);

		// Without the Android 11 check the value stays 3; otherwise index 0 maps to 1, index 1
		// maps to 2, and a missing choice (-1) or any other index maps to 3.
		opt = 3;
		if (DeviceInfoUtils.targetsAndroid11(fragment.getContext())) {
			switch (fragment.conversationsChoice != null ? fragment.conversationsChoice.selectedIndex : -1) {
			case 0:
				opt = 1;
				break;
			case 1:
				opt = 2;
				break;
			default:
				opt = 3;
				break;
			}
		}
		r.putExtra(".v", opt);

		setResult(RESULT_OK, r);
		super.finish();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();
		// The count check limits the ad request to the first fragment resume, not every later one.
		if (GetResumeFragmentsCalledCount() == 1)
			showAd("/Ad/Profile/EditDndSettings");
	}

	@Override
	public final String getAdUnitId() {
		return "/Profile/EditDndSettings";
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}
}
