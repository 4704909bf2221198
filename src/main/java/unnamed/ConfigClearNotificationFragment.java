/*
 * Edits a ClearAllNotificationAction owned by the hosting ConfigActionWnd. onCreateView finds the
 * widgets and registers this fragment as their listener, then onActivityCreated copies the
 * action's fields into the widgets while mUpdating is set, so the listeners ignore those
 * programmatic changes. After that, the radio and check listeners write user changes straight into
 * the action. The two list buttons start the keyword editor or the app picker, and
 * onActivityResult stores what comes back and refreshes the button labels. saveConfig copies the
 * two check boxes into the action.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.ap.wnd.EditKeywordListWnd;
import com.lorsaza.gphone.ap.wnd.PickAppsWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Random;

public final class ConfigClearNotificationFragment extends BaseCondFrg implements
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	public static final int DEFAULT_MODE;
	/**
	 * While true, both onCheckedChanged handlers return at once, so changes the code makes to
	 * widgets are not written back into mConfig.
	 */
	public boolean mUpdating;
	public CheckBox mClearableCheck;
	public CheckBox mPersistentCheck;
	public RadioGroup mAppsOptions;
	public Button mAppsButton;
	public CheckBox mKeywordsCheck;
	public Button mKeywordsButton;
	/**
	 * Taken from the host activity's action and edited in place; no copy is made.
	 */
	public ClearAllNotificationAction mConfig;
	public boolean mInitialized;

	static {
		DEFAULT_MODE = 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mInitialized = true;

		// The cast requires the host activity to be a ConfigActionWnd.
		final ConfigActionWnd wnd = (ConfigActionWnd) getActivity();
		mConfig = (ClearAllNotificationAction) wnd.action;

		mUpdating = true;
		mClearableCheck.setChecked(mConfig.clearable);
		mPersistentCheck.setChecked(mConfig.persistent);
		mAppsOptions
				.check(mConfig.allApps ? R.id.any_apps : R.id.apps);
		// The keywords check box is the inverse of anyKeyword: ticked means only the listed
		// keywords apply.
		mKeywordsCheck.setChecked(!mConfig.anyKeyword);
		mUpdating = false;
		updateAppsText();
		updateKeywordsText();
	}

	public void updateKeywordsText() {
		Random random = CoreApp.random;
		Context context = (CoreApp) AppContextProvider.INSTANCE.invoke();
		ArrayList<String> keywords = mConfig.keywords;
		// A null list shows not_specified; onActivityResult never stores an empty list, only null
		// or a non-empty one.
		mKeywordsButton.setText(keywords == null ? context.getString(R.string.not_specified)
				: TextFormatter.joinLimited(keywords));
	}

	public void updateAppsText() {
		Random random = CoreApp.random;
		Context context = (CoreApp) AppContextProvider.INSTANCE.invoke();
		ArrayList<String> appNames = mConfig.appNames;
		// A null or empty app-name list shows not_specified; otherwise the names are joined by
		// TextFormatter.joinLimited.
		mAppsButton.setText(appNames != null && appNames.size() != 0 ? TextFormatter.joinLimited(mConfig.appNames)
				: context.getString(R.string.not_specified));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is handled as the keyword editor's result and is read whatever the result
		// code is.
		if (requestCode == 100) {
			final ArrayList<String> keywords = data.getStringArrayListExtra(
					EditKeywordListWnd.EXTRA_KEYWORDS);
			// An empty list is stored as null, so the button falls back to not_specified.
			mConfig.keywords = keywords != null && keywords.size() != 0 ? keywords : null;
			updateKeywordsText();
		} else if (requestCode == 101) {
			// Only RESULT_OK changes the apps; a cancelled pick keeps the previous selection.
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> pkgNames = null;
				ArrayList<String> appNames = null;
				if (data != null) {
					pkgNames = data
							.getStringArrayListExtra(PickAppsWnd.EXTRA_PACKAGE_NAMES);
					appNames = data
							.getStringArrayListExtra(PickAppsWnd.EXTRA_APP_NAMES);
				}
				// With RESULT_OK but no data, both lists become null and the selection is cleared.
				mConfig.packageNames = pkgNames != null && pkgNames.size() != 0 ? pkgNames : null;
				mConfig.appNames = appNames != null && appNames.size() != 0 ? appNames : null;
				updateAppsText();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.config_clear_notification_action_frg, container,
				false);
		mClearableCheck = (CheckBox) ViewFinder.findView(view, R.id.clearable);
		mPersistentCheck = (CheckBox) ViewFinder.findView(view, R.id.persistent);
		mAppsOptions = (RadioGroup) ViewFinder.findView(view, R.id.apps_opts);
		mAppsButton = (Button) ViewFinder.findView(view, R.id.apps_list);
		mKeywordsCheck = (CheckBox) ViewFinder.findView(view, R.id.keywords);
		mKeywordsButton = (Button) ViewFinder.findView(view, R.id.keywords_list);
		// The type_group section is hidden below Android O (API 26).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			ViewFinder.findView(view, R.id.type_group).setVisibility(View.GONE);
		}
		mClearableCheck.setOnCheckedChangeListener(this);
		mPersistentCheck.setOnCheckedChangeListener(this);
		mAppsOptions.setOnCheckedChangeListener(this);
		mAppsButton.setOnClickListener(this);
		mKeywordsCheck.setOnCheckedChangeListener(this);
		mKeywordsButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void saveConfig() {
		mConfig.clearable = mClearableCheck.isChecked();
		mConfig.persistent = mPersistentCheck.isChecked();
		mInitialized = true;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == mKeywordsButton.getId()) {
			// Opening the keyword editor also ticks the check box, and through the listener that
			// sets anyKeyword to false.
			mKeywordsCheck.setChecked(true);
			EditKeywordListWnd.launchForResult(this, mConfig.keywords);
		} else if (id == mAppsButton.getId()) {
			// Picking apps selects the specific-apps option, and through the radio listener that
			// sets allApps to false.
			mAppsOptions.check(R.id.apps);
			// Request code 101 matches the app-picker branch in onActivityResult.
			PickAppsWnd.launchForResult(this, 101, false,
					false, false, mConfig.packageNames);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		if (mUpdating) {
			return;
		}
		if (id == R.id.any_apps) {
			mConfig.allApps = true;
		} else if (id == R.id.apps) {
			mConfig.allApps = false;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mUpdating) {
			return;
		}
		final int id = buttonView.getId();
		if (id == mKeywordsCheck.getId()) {
			mConfig.anyKeyword = !isChecked;
		} else if (id == mClearableCheck.getId()
				|| id == mPersistentCheck.getId()) {
			// At least one of clearable and persistent must stay ticked. For example, with
			// persistent already off, unticking clearable ticks it again; mUpdating is set so that
			// this programmatic change does not run the handler again.
			if (!mClearableCheck.isChecked() && !mPersistentCheck.isChecked()) {
				mUpdating = true;
				// force at least one check
				mClearableCheck.setChecked(true);
				mUpdating = false;
			}
		}
	}
}
