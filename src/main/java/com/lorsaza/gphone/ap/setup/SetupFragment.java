package com.lorsaza.gphone.ap.setup;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.lorsaza.gphone.aprofile.R;

import unnamed.PrefsEditorUtil;

/**
 * The wizard page that describes the app. Next is enabled once the text has been scrolled to its
 * end; tapping it marks the description as shown, and the page reports itself done.
 */
public final class SetupFragment extends BaseSetupFragment {

	public static final String TAG = SetupFragment.class.getName();

	public enum SetupState {
		SHOWN,
		DONE
	}

	public final MutableLiveData<SetupState> state = new MutableLiveData<>(SetupState.SHOWN);

	public static final class PermissionChecks {
		public static final String PREF_DESC_SHOWN = "setup_desc_shown";

		/** Whether the description still has to be shown; it is shown once. */
		public static boolean isRequired(Context context) {
			return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DESC_SHOWN, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_setup_desc_frg, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		state.observe(getViewLifecycleOwner(), new ObserverWrapper(new DoneStateObserver(this)));
		final View scrollView = view.findViewById(R.id.scroll);
		scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> enableNextAtEnd(v));
		scrollView.post(() -> enableNextAtEnd(scrollView));
	}

	private void enableNextAtEnd(View scrollView) {
		final Navigator navigator = getNavigator();
		if (navigator != null && !scrollView.canScrollVertically(1)) {
			navigator.setActionEnabled(true);
		}
	}

	@Override
	public boolean onPrimaryButton() {
		if (state.getValue() != SetupState.DONE) {
			PrefsEditorUtil.applyEdits(PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
					.putBoolean(PermissionChecks.PREF_DESC_SHOWN, true));
			state.setValue(SetupState.DONE);
		}
		return true;
	}
}
