/*
 * Settings window for spoken notification reminders: which apps and keywords trigger them, the
 * audio stream, and the TTS language, all stored in VoiceReminderPrefs through BatchWriter
 * commits. App and keyword choices are written as soon as they change or when the picker windows
 * return. Stream and language are written only in onPause. If the TTS service is not ready at
 * start, the window starts it, and the language row is added later when a TtsStateEvent arrives.
 * rebuildTtsItems recreates every row of the TTS group, so the list fields always point at the
 * rows currently shown.
 */
package com.lorsaza.gphone.ap.wnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.lorsaza.gphone.ap.srvc.BgTtsSrvc;
import com.lorsaza.gphone.ap.trigger.ui.ListCurNotysWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppLocale;
import unnamed.AppUtils;
import unnamed.DeviceUtils2;
import unnamed.DialogHostFragment;
import unnamed.EventBusHolder;
import unnamed.ActivityDispatcher;
import unnamed.InterstitialManager;
import unnamed.JsonPrefs;
import unnamed.LifecycleGroupView;
import unnamed.ListItemHolder;
import unnamed.MultiProcessPreferencesProvider;
import unnamed.NativeAdHolder;
import unnamed.NotificationAccess;
import unnamed.SafeComponentCalls;
import unnamed.SingleChoicePref;
import unnamed.TextFormatter;
import unnamed.VoiceReminderPrefs;
import unnamed.TtsStateEvent;

public final class SpeakNotyPrefsWnd extends AppBaseWnd
		implements InterstitialManager.Listener,
		RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		ListItemHolder.OnItemClickListener {

	public static final int DEFAULT_ID = 0;

	public CheckBox keywordsCheck;
	public VoiceReminderPrefs prefs;
	/**
	 * Set from BgTtsSrvc's ready state. It decides whether the language row exists and whether
	 * onPause saves anything.
	 */
	public boolean ttsReady;
	public SingleChoicePref audioStreamList;
	public SingleChoicePref languageList;
	/**
	 * Locales reported by BgTtsSrvc once it is ready. Entries of languageList keep the same order,
	 * so list positions index this array.
	 */
	public Locale[] ttsLocales;
	public RadioGroup appsOptionsGroup;
	public LifecycleGroupView ttsSettingsItem;
	public Button keywordsListButton;
	/**
	 * Stored stream option code, one of the values in the streams table. onPause compares against
	 * it to skip unchanged writes.
	 */
	public int audioStream;
	public LinearLayout ttsSettingsGroup;
	public Button appsListButton;
	/**
	 * Language last stored. onPause sets it to null when no valid language is selected.
	 */
	public Locale locale;

	@Override
	public NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_noty_pref_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		prefs = VoiceReminderPrefs.INSTANCE;
		audioStream = VoiceReminderPrefs.getStoredCount();
		locale = VoiceReminderPrefs.getLocale();
		// Registers with the event bus so onEventMainThread receives TtsStateEvent.
		EventBusHolder.register(this);

		// When TTS is already ready, the locales are read right away. Otherwise the service is
		// started with ACTION_SPEAK, and onEventMainThread fills the locales in later.
		if (BgTtsSrvc.State.isReady()) {
			ttsReady = true;
			BgTtsSrvc.State.isReady();
			ttsLocales = BgTtsSrvc.availableLocales;
		} else {
			ttsReady = false;
			Intent intent = new Intent(this, BgTtsSrvc.class);
			intent.setAction(BgTtsSrvc.ACTION_SPEAK);
			SafeComponentCalls.startService(this, intent);
		}

		appsOptionsGroup = (RadioGroup) getView(R.id.apps_opts);
		appsListButton = (Button) getView(R.id.apps_list);

		keywordsCheck = (CheckBox) getView(R.id.keywords);
		keywordsListButton = (Button) getView(R.id.keywords_list);

		ttsSettingsGroup = (LinearLayout) getView(R.id.tts_settings_group);

		// 'apns' true means any app. 'akws' true means no keyword filter, so the checkbox shows
		// the inverse of that flag.
		appsOptionsGroup.check(VoiceReminderPrefs.getPrefs().getBoolean("apns", true)
				? R.id.any_apps : R.id.apps);
		keywordsCheck.setChecked(!VoiceReminderPrefs.getPrefs().getBoolean("akws", true));
		updateAppsText();
		updateKeywordsText();

		rebuildTtsItems();

		// Listeners are attached after the initial check and setChecked calls, so restoring the
		// state does not write the preferences back.
		appsOptionsGroup.setOnCheckedChangeListener(this);
		appsListButton.setOnClickListener(this);
		keywordsCheck.setOnCheckedChangeListener(this);
		keywordsListButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The details menu exists only on supported devices; onOptionsItemSelected checks the same
		// condition again.
		if (NotificationAccess.isSupportedDevice()) {
			getMenuInflater().inflate(R.menu.speak_noty_prefs_wnd, menu);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_details) {
			if (NotificationAccess.isSupportedDevice()) {
				startActivity(new Intent(this, ListCurNotysWnd.class));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void updateAppsText() {
		// Shows the stored app names ('ans') joined, or a not-specified label when there are none.
		ArrayList list = (ArrayList) VoiceReminderPrefs.getPrefs().getStringList("ans", new ArrayList<>());
		String text = null != list && list.size() != 0 ? TextFormatter.joinLimited(list)
				: getString(R.string.not_specified);
		appsListButton.setText(text);
	}

	public void updateKeywordsText() {
		ArrayList<String> list = VoiceReminderPrefs.getKeywords();
		String text = null != list && list.size() != 0 ? TextFormatter.joinLimited(list)
				: getString(R.string.not_specified);
		keywordsListButton.setText(text);
	}

	public void rebuildTtsItems() {
		// Clearing first lets this run again when TTS becomes ready without duplicating rows.
		ttsSettingsGroup.removeAllViews();

		{
			audioStreamList = new SingleChoicePref(this, this, ttsSettingsGroup);
			audioStreamList.setTitle(getString(R.string.fld_audio_stream_title));

			String list[] = new String[] {
					getString(R.string.fld_phone_call_title),
					getString(R.string.fld_phone_ring_title),
					getString(R.string.fld_alarm_title),
					getString(R.string.fld_media_title),
					getString(R.string.fld_notification_title),
					getString(R.string.fld_system_title),
			};
			audioStreamList.setEntries(list);

			// list position -> stored audio stream option
			int[] streams = {0, 2, 4, 3, 5, 1};
			int selection = -1;
			for (int idx = 0; idx < streams.length; ++idx) {
				if (streams[idx] == audioStream) {
					selection = idx;
					break;
				}
			}
			// A stored value outside the table falls back to code 5, which is position 4
			// (notification).
			if (selection < 0) {
				for (int idx = 0; idx < streams.length; ++idx) {
					if (streams[idx] == 5) {
						selection = idx;
						break;
					}
				}
			}
			audioStreamList.setSelectedIndex(selection);
		}

		if (ttsReady) {
			languageList = new SingleChoicePref(this, this, ttsSettingsGroup);
			languageList.setTitle(getString(R.string.fld_language_title));

			String list[];
			// Without locales, the language row has no entries.
			if (null != ttsLocales && ttsLocales.length != 0) {
				int len = ttsLocales.length;
				list = new String[len];
				for (int idx = 0; idx < len; ++idx) {
					list[idx] = AppLocale.getDisplayName(ttsLocales[idx]);
				}
			} else {
				list = new String[] {};
			}
			languageList.setEntries(list);

			int index = -1;
			Locale selected = locale;
			// Matching compares the appendLocale text of each locale. If no entry matches, index
			// -1 leaves nothing selected.
			if (null != ttsLocales && 0 != ttsLocales.length) {
				String toFind = AppUtils.appendLocale(new StringBuilder(), selected);
				int count = ttsLocales.length;
				StringBuilder builder = new StringBuilder();
				for (int idx = 0; idx < count; ++idx) {
					if (AppUtils.appendLocale(builder, ttsLocales[idx]).equals(toFind)) {
						index = idx;
						break;
					}
				}
			}
			languageList.setSelectedIndex(index);
		} else {
			languageList = null;
		}

		// The system TTS settings row is always added last, after the stream row and the optional
		// language row.
		ttsSettingsItem = new LifecycleGroupView(this, this, ttsSettingsGroup);
		ttsSettingsItem.setTitle(getString(R.string.bl_menu_settings));
		ttsSettingsItem.setSummary(getString(R.string.fld_tts_settings_desc));
		ttsSettingsItem.setClickListener(this);
	}

	@Override
	public void onItemClick2(ListItemHolder item) {
		if (item == ttsSettingsItem) {
			// Opens the system TTS settings when a text-to-speech engine is present. Otherwise
			// shows a no-app message.
			if (DeviceUtils2.hasTextToSpeech()) {
				startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
			} else {
				DialogHostFragment.showIfActivity(this, null,
						getString(R.string.bl_no_app_found));
			}
		}
	}

	public void onEventMainThread(TtsStateEvent event) {
		// Once the rows have been rebuilt with TTS ready, later events are ignored. While TTS is
		// still not ready, each event rebuilds the rows again.
		if (!ttsReady) {
			ttsReady = BgTtsSrvc.State.isReady();
			BgTtsSrvc.State.isReady();
			ttsLocales = BgTtsSrvc.availableLocales;
			rebuildTtsItems();
		}
	}

	@Override
	public void onPause() {
		// Code 5 is stored when the selection is out of range. Nothing, not even the stream, is
		// saved unless TTS is ready.
		int stream = 5;
		if (ttsReady) {
			int selected = audioStreamList.selectedIndex;
			// list position -> stored audio stream option
			int[] streams = {0, 2, 4, 3, 5, 1};
			// For example, position 3 (media) stores code 3, and position 0 (phone call) stores
			// code 0.
			if (selected >= 0 && selected < 6) {
				stream = streams[selected];
			}
			// Writes only when the code differs from the last stored one.
			if (stream != audioStream) {
				audioStream = stream;
				MultiProcessPreferencesProvider.ProcessPrefs store = VoiceReminderPrefs.getPrefs();
				MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter editor = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(store);
				JsonPrefs.Editor providerEditor = editor.delegate;
				// With a direct store editor the value is written there; otherwise it waits in the
				// pending values, under the prefs lock, for the provider insert.
				if (null != providerEditor) {
					providerEditor.putInt(stream, "as");
				} else {
					synchronized (store) {
						editor.pendingValues.put("as", Integer.valueOf(stream));
					}
				}
				editor.commit();
			}

			int langIndex = languageList.selectedIndex;
			Locale[] locales = ttsLocales;
			Locale selectedLocale = null;
			if (null != locales && locales.length != 0 && langIndex >= 0 && langIndex < locales.length) {
				selectedLocale = locales[langIndex];
			}
			// A missing selection always counts as a change: the field becomes null and the
			// current app locale is stored instead.
			if (null == selectedLocale || !AppLocale.isSameLocale(
					AppLocale.getLocaleCode(locale), AppLocale.getLocaleCode(selectedLocale))) {
				locale = selectedLocale;
				if (null == selectedLocale) {
					selectedLocale = AppLocale.getCurrentLocale();
				}
				MultiProcessPreferencesProvider.ProcessPrefs store = VoiceReminderPrefs.getPrefs();
				MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter editor = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(store);
				editor.putString("loc", AppUtils.appendLocale(new StringBuilder(), selectedLocale));
				editor.commit();
			}
		}
		super.onPause();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Runs only on the first resume, so the ad and the dispatcher post happen once per window.
		if (GetResumeFragmentsCalledCount() == 1) {
			showAd("/Ad/SpeakNotyPrefs");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public String getAdUnitId() {
		return "/SpeakNotyPrefs";
	}

	@Override
	public void onStateChanged(boolean visible) {
		// When the state turns visible, ActivityDispatcher may show its content.
		if (visible) {
			ActivityDispatcher.getInstance().showIfAllowed(this);
		}
	}

	@Override
	public void onClosed() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == keywordsListButton.getId()) {
			// Ticking the checkbox first stores 'akws' false through onCheckedChanged, before the
			// keyword editor opens.
			keywordsCheck.setChecked(true);
			ArrayList<String> keywords = VoiceReminderPrefs.getKeywords();
			Intent intent = new Intent(this, EditKeywordListWnd.class);
			intent.putStringArrayListExtra(EditKeywordListWnd.EXTRA_KEYWORDS,
					null == keywords ? new ArrayList<>() : keywords);
			// Request 100 returns keywords and request 101 returns apps; both are handled in
			// onActivityResultFragments.
			startActivityForResult(intent, 100);
		} else if (id == appsListButton.getId()) {
			// Selecting the apps option stores 'apns' false through the radio listener.
			appsOptionsGroup.check(R.id.apps);
			// The list from getPhoneNumbers is passed as the preselected package names when it is
			// not null.
			ArrayList<String> packageNames = VoiceReminderPrefs.getPhoneNumbers();
			Intent intent = new Intent(this, PickAppsWnd.class);
			intent.putExtra(PickAppsWnd.EXTRA_MULTI_SELECT, false);
			intent.putExtra(PickAppsWnd.EXTRA_LAUNCHABLE_ONLY, false);
			intent.putExtra(PickAppsWnd.EXTRA_SHOW_DISABLED, false);
			if (null != packageNames) {
				intent.putStringArrayListExtra(PickAppsWnd.EXTRA_PACKAGE_NAMES, packageNames);
			}
			startActivityForResult(intent, 101);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the two radio options to the 'apns' flag; any other id writes nothing.
		if (checkedId == R.id.any_apps) {
			MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter editor = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(VoiceReminderPrefs.getPrefs());
			editor.putBoolean("apns", true);
			editor.commit();
		} else if (checkedId == R.id.apps) {
			MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter editor = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(VoiceReminderPrefs.getPrefs());
			editor.putBoolean("apns", false);
			editor.commit();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == keywordsCheck) {
			MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter editor = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(VoiceReminderPrefs.getPrefs());
			editor.putBoolean("akws", !isChecked);
			editor.commit();
		}
	}

	@Override
	public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
		// The keyword result is stored whatever the result code is, and an empty list is stored as
		// null.
		if (requestCode == 100) {
			ArrayList<String> list = data.getStringArrayListExtra(EditKeywordListWnd.EXTRA_KEYWORDS);
			ArrayList<String> keywords = null;
			if (null != list && !list.isEmpty()) {
				keywords = list;
			}
			MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter editor = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(VoiceReminderPrefs.getPrefs());
			editor.putStringList("kws", keywords);
			editor.commit();
			updateKeywordsText();
		} else if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> packageNames = null;
				ArrayList<String> appNames = null;
				if (null != data) {
					packageNames = data.getStringArrayListExtra(PickAppsWnd.EXTRA_PACKAGE_NAMES);
					appNames = data.getStringArrayListExtra(PickAppsWnd.EXTRA_APP_NAMES);
				}
				// Empty lists are stored as null, so updateAppsText then shows the not-specified
				// label.
				ArrayList<String> storedPackages = null == packageNames || packageNames.isEmpty()
						? null : packageNames;
				ArrayList<String> storedApps = null != appNames && !appNames.isEmpty()
						? appNames : null;
				MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter editor = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(VoiceReminderPrefs.getPrefs());
				editor.putStringList("pns", storedPackages);
				editor.putStringList("ans", storedApps);
				editor.commit();
				updateAppsText();
			}
		} else {
			super.onActivityResultFragments(requestCode, resultCode, data);
		}
	}

}
