/*
 * Abstract fragment for editing the sound URI of the hosting ConfigActionWnd's action, with a
 * picker row titled by the subclass and a second row, silentRow. The picker row opens the system
 * ringtone picker with request code 100, and the picked URI is stored in ringtoneUri and in the
 * action's uri. silentRow posts the current URI to the shared SoundPlayer for playback, and
 * onPause posts a stop while a ringtone is held.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.aprofile.R;

public abstract class RingtoneActionFragment extends BaseCondFrg implements ListItemHolder.OnItemClickListener {
	public LifecycleGroupView pickerRow, silentRow;
	/**
	 * Mirrors the action's uri; it is set to an empty string when the picker returns no URI.
	 */
	public String ringtoneUri;

	public abstract String getPickerTitle();

	/**
	 * Reuses a fragment already tagged "action" if one exists, so mode and sysRingTypeOnly apply
	 * only when a new fragment is created. Returns null if cls cannot be instantiated through its
	 * no-argument constructor.
	 */
	public static final RingtoneActionFragment showIn(Class cls, FragmentActivity activity, int mode, boolean sysRingTypeOnly) {
		final FragmentManager fragmentMgr = activity.getSupportFragmentManager();
		final RingtoneActionFragment newFrg;
		RingtoneActionFragment frg = (RingtoneActionFragment) fragmentMgr.findFragmentByTag("action");
		if (frg == null) {
			final Bundle args = new Bundle();
			try {
				newFrg = (RingtoneActionFragment) cls.newInstance();
			} catch (Exception e) {
				return null;
			}
			// rt and ss are read back in onItemClick2 as the picker's ringtone type and its
			// show-silent flag.
			args.putInt("rt", mode);
			args.putBoolean("ss", sysRingTypeOnly);
			newFrg.setArguments(args);
			frg = newFrg;
			final FragmentTransaction trans = fragmentMgr.beginTransaction();
			trans.add(R.id.container, frg, "action");
			AppHelpers.commitSafely(activity, trans);
		}
		return frg;
	}

	@Override
	public final void onPause() {
		final SoundPlayer player = SoundPlayer.SoundPlayerHolder.instance;
		if (player.ringtone != null) {
			final SoundPlayer.Handlers tasks = player.handlers;
			final MainThreadHandler queue = ToggleState.DISABLED;
			// Any pending stop task is removed before a new one is posted.
			final StopRingtoneTask stopTask = tasks.ringtoneStop;
			queue.removeCallbacks(stopTask);
			queue.post(stopTask);
		}
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final FragmentActivity activity = requireActivity();
		final LifecycleOwner owner = getViewLifecycleOwner();
		final LinearLayout container2 = new LinearLayout(activity);
		container2.setOrientation(LinearLayout.VERTICAL);
		container2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		{
			// Both rows use this fragment as their click listener, and onItemClick2 tells them
			// apart by identity.
			final LifecycleGroupView view = new LifecycleGroupView(activity, owner, container2);
			view.setTitle(getPickerTitle());
			view.setClickListener(this);
			pickerRow = view;
		}
		{
			final LifecycleGroupView view = new LifecycleGroupView(activity, owner, container2);
			view.setTitle(getString(R.string.test));
			view.hideRightIcon();
			view.setClickListener(this);
			view.topDivider.setVisibility(View.GONE);
			silentRow = view;
		}
		return container2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 100) {
			// -1 is Activity.RESULT_OK; a cancelled picker or a missing intent leaves the URI
			// unchanged.
			if (intent != null && resultCode == -1) {
				final Uri uri = IntentCompat.getParcelableExtra(intent, RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.class);
				if (uri != null) {
					final Context ctx = requireContext();
					try {
						// takePersistableUriPermission can throw when the URI offers no
						// persistable grant. The failure is ignored and the URI is still stored.
						ctx.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} catch (Throwable t) {
						// ignore
					}
					ringtoneUri = uri.toString();
				} else {
					// The picker returns no URI when silent is chosen, and that case is stored as
					// an empty string.
					ringtoneUri = "";
				}
				((SoundUriAction) ((ConfigActionWnd) requireActivity()).action).uri = ringtoneUri;
				pickerRow.setSummary(((SoundUriAction) ((ConfigActionWnd) requireActivity()).action).getDescription());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the action's current uri so the picker can preselect it and silentRow can play it.
		ringtoneUri = ((SoundUriAction) ((ConfigActionWnd) requireActivity()).action).uri;
		pickerRow.setSummary(((SoundUriAction) ((ConfigActionWnd) requireActivity()).action).getDescription());
	}

	/* ListItemHolder.OnItemClickListener */

	@Override
	public void onItemClick2(ListItemHolder view) {
		// Clicks do nothing while getActivity() returns null.
		if (getActivity() == null) {
			return;
		}
		if (view == pickerRow) {
			try {
				final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				// Without arguments, the picker falls back to TYPE_ALL and hides the silent entry.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, getArguments() != null ? getArguments().getInt("rt", RingtoneManager.TYPE_ALL) : RingtoneManager.TYPE_ALL);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, getArguments() != null ? getArguments().getBoolean("ss", false) : false);
				if (!TextUtils.isEmpty(ringtoneUri)) {
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));
				}
				startActivityForResult(intent, 100, null);
			} catch (Exception e) {
				DialogHostFragment.show(RingtoneActionFragment.this, null, getString(R.string.bl_no_app_found));
			}
		} else if (view == silentRow) {
			final SoundPlayer player = SoundPlayer.SoundPlayerHolder.instance;
			final String uriStr = ringtoneUri;
			// Playback is posted with the parsed URI as its token and zero delay; an empty URI
			// plays nothing.
			if (!TextUtils.isEmpty(uriStr)) {
				final Uri uri = Uri.parse(uriStr);
				final SoundPlayer.Handlers tasks = player.handlers;
				ToggleState.DISABLED.postDelayedWithToken(tasks.ringtonePlay, uri, 0L);
			}
		}
	}
}
