/*
 * Screen for choosing and testing the audio file of the MusicAction held by the hosting
 * ConfigActionWnd. onCreateView builds a pick row and a test row. Tapping the pick row opens the
 * document picker. onActivityResult keeps read access to the chosen file, stores its URI in both
 * pickedUri and the action, and takes a title from the media metadata. The test row plays
 * pickedUri, and onPause posts a stop while a player exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.aprofile.R;


public class MusicPickFragment extends BaseCondFrg implements ListItemHolder.OnItemClickListener {

	@Override
	public final void onItemClick2(ListItemHolder i) {
		// Clicks are ignored once the fragment is detached from its activity.
		if (getActivity() == null) {
			return;
		}
		if (i == musicRow) {
			try {
				// prefer SAF (Storage Access Framework)
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				intent.setType("audio/*");
				// Request code 101 marks this as a document-picker result, so onActivityResult
				// takes a persistable permission for it.
				startActivityForResult(intent, 101, null);
			} catch (Exception e) {
				// If the picker cannot start, for example because no app handles the intent, a
				// message is shown instead.
				DialogHostFragment.show(this, null,
						getString(R.string.bl_no_app_found));
			}
		} else if (i == testRow) {
			play(pickedUri);
		}
	}

	private void play(String uri) {
		// Nothing plays until a file has been picked, since a null or empty uri is skipped.
		if (!TextUtils.isEmpty(uri)) {
			SoundPlayer player = SoundPlayer.SoundPlayerHolder.instance;
			if (!TextUtils.isEmpty(uri)) {
				SoundPlayer.Handlers controller = player.handlers;
				ToggleState.DISABLED.postDelayedWithToken(controller.musicPlay, uri, 0L);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
		FragmentActivity activity = requireActivity();
		LifecycleOwner owner = getViewLifecycleOwner();
		RootLayout parent = new RootLayout(activity);
		musicRow = new LifecycleGroupView(activity, owner, parent);
		musicRow.setTitle(getString(R.string.fld_music_title));
		musicRow.setClickListener(this);
		testRow = new LifecycleGroupView(activity, owner, parent);
		testRow.setTitle(getString(R.string.test));
		testRow.setSummaryVisible(false);
		testRow.setClickListener(this);
		testRow.showTopDivider();
		return parent;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Codes 100 and 101 are both handled as a pick result; only 101 takes a persistable
		// permission.
		case 100:
		case 101:
			if ((null != intent) && (resultCode == Activity.RESULT_OK)) {
				// take permission on SAF
				if (requestCode == 101) {
					Context context = getActivity();
					if (intent.getData() != null) {
						try {
							// Only the read-grant bit of the result's flags is used; a failure to
							// take the permission is ignored, so the pick is still stored.
							int flags = intent.getFlags()
									& Intent.FLAG_GRANT_READ_URI_PERMISSION;
							context.getContentResolver()
									.takePersistableUriPermission(
											intent.getData(), flags);
						} catch (Throwable e) {
						}
					}
				}
				// store uri
				String uri = intent.getDataString();
				// A null data string is stored as an empty string, which also leaves the title
				// empty.
				pickedUri = (null != uri) ? uri : "";
				musicAction.uri = pickedUri;
				// use the title from the media metadata if there is one
				String title = pickedUri;
				if (!TextUtils.isEmpty(pickedUri)) {
					Uri parsedUri = Uri.parse(pickedUri);
					CoreApp app = (CoreApp) BaseApp.getInstance();
					String metaTitle;
					MediaMetadataRetriever retriever = null;
					try {
						retriever = new MediaMetadataRetriever();
						retriever.setDataSource(app, parsedUri);
						metaTitle = retriever.extractMetadata(
								MediaMetadataRetriever.METADATA_KEY_TITLE);
					} catch (Throwable e) {
						// If the metadata cannot be read, the URI text becomes the title.
						metaTitle = parsedUri.toString();
					} finally {
						if (retriever != null) {
							try {
								retriever.release();
							} catch (Throwable e) {
							}
						}
					}
					// An empty or missing metadata title keeps the URI as the title.
					if (!TextUtils.isEmpty(metaTitle)) {
						title = metaTitle;
					}
				}
				musicAction.title = title;
				musicRow.setSummary(musicAction.getDisplayText());
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	public MusicAction musicAction;
	/**
	 * Current pick; it starts from the action's uri in onActivityCreated, and the test row plays
	 * it.
	 */
	public String pickedUri;
	public LifecycleGroupView musicRow, testRow;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ConfigActionWnd host = (ConfigActionWnd) getActivity();
		// The host must be a ConfigActionWnd whose action is a MusicAction, or these casts throw.
		musicAction = (MusicAction) host.action;
		pickedUri = musicAction.uri;
		musicRow.setSummary(musicAction.getDisplayText());
	}

	@Override
	public final void onPause() {
		SoundPlayer player = SoundPlayer.SoundPlayerHolder.instance;
		// Playback is stopped only while a player exists. A queued stop is dropped before the new
		// one is posted.
		if (player.mediaPlayer != null) {
			SoundPlayer.Handlers controller = player.handlers;
			MainThreadHandler engine = ToggleState.DISABLED;
			StopMusicTask listener = controller.musicStop;
			engine.removeCallbacks(listener);
			engine.post(listener);
		}
		super.onPause();
	}
}
