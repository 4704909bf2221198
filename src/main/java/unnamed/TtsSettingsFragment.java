/*
 * Settings screen for a VoiceReminder action: onCreateView registers on the event bus, builds the
 * message, stream, language, settings and test rows, and starts BgTtsSrvc when text-to-speech is
 * not ready yet. onViewCreated takes the VoiceReminder from the hosting ConfigActionWnd and fills
 * the views; a later TtsStateEvent enables them once the service reports ready. saveConfig copies
 * text, chosen locale and stream type back into the action, and clicks either speak a sample
 * through SpeakTask or open the system TTS settings. Most controls stay disabled while ttsReady is
 * false.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.ap.srvc.BgTtsSrvc;
import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

public final class TtsSettingsFragment extends BaseCondFrg implements ListItemHolder.OnItemClickListener {
    public static final int DEFAULT_INDEX;
    public SingleChoicePref audioStreamSelector;
    /**
     * Gates all controls except the settings row, and saveConfig only writes to the action while
     * it is true.
     */
    public boolean ttsReady;
    public LifecycleGroupView testButton;
    public VoiceReminder actionConfig;
    public LifecycleGroupView settingsButton;
    public SingleChoicePref languageSelector;
    /**
     * Parallel to the language entries: entry i of languageSelector is locales[i], which is how
     * saveConfig and the test click turn the selected index back into a Locale.
     */
    public Locale[] locales;
    public TextBlockEditor messageInput;

    static {
        DEFAULT_INDEX = 0;
    }

    public void onEventMainThread(TtsStateEvent event) {
        // While not ready, each event re-reads readiness and locales; once ttsReady is true, later
        // events are ignored.
        if (!ttsReady) {
            Object state = BgTtsSrvc.initState;
            ttsReady = BgTtsSrvc.State.isReady();
            BgTtsSrvc.State.isReady();
            locales = BgTtsSrvc.availableLocales;

            Context context = getContext();
            // Views are refreshed only while attached and after onViewCreated has set
            // actionConfig, since refreshViews dereferences it.
            if (null != context && null != actionConfig) {
                refreshViews();
            }
        }
    }

    @Override
    public final void saveConfig() {
        if (ttsReady) {
            String text = messageInput.text;
            int languageIndex = languageSelector.selectedIndex;
            Locale[] list = locales;
            // An empty list or an out-of-range index stores a null locale.
            Locale locale = list != null && list.length != 0 && languageIndex >= 0 && languageIndex < list.length
                    ? list[languageIndex] : null;
            int streamIndex = audioStreamSelector.selectedIndex;
            // audio stream types in the order of the stream titles
            int[] streams = {0, 2, 4, 3, 5, 1};
            // The title index maps to AudioManager stream constants; for example index 3 (media)
            // stores 3, while an invalid index such as -1 stores 5, the notification stream.
            actionConfig.init(text, locale, streamIndex >= 0 && streamIndex < 6 ? streams[streamIndex] : 5);
        }
        // changed is set even when nothing was written because TTS was not ready.
        changed = true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The hosting context must be a ConfigActionWnd whose action is a VoiceReminder, or these
        // casts throw ClassCastException.
        ConfigActionWnd host = (ConfigActionWnd) getContext();
        actionConfig = (VoiceReminder) host.action;

        messageInput.setTextInternal(actionConfig.text);
        refreshViews();
    }

    /**
     * Needs onCreateView and onViewCreated to have run, since it uses every widget and
     * actionConfig.
     */
    public final void refreshViews() {
        messageInput.setItemEnabled(ttsReady);
        audioStreamSelector.setItemEnabled(ttsReady);
        languageSelector.setItemEnabled(ttsReady);
        testButton.setItemEnabled(ttsReady);

        String[] names = {
                getString(R.string.fld_phone_call_title),
                getString(R.string.fld_phone_ring_title),
                getString(R.string.fld_alarm_title),
                getString(R.string.fld_media_title),
                getString(R.string.fld_notification_title),
                getString(R.string.fld_system_title),
        };
        audioStreamSelector.setEntries(names);
        // actionConfig.speed holds the stream type here; the loop looks up its title index, so
        // stream 4 (alarm) selects index 2.
        int stream = actionConfig.speed;
        // audio stream types in the order of the stream titles
        int[] streams = {0, 2, 4, 3, 5, 1};
        int selection = -1;
        for (int i = 0; i < 6; ++i) {
            if (streams[i] == stream) {
                selection = i;
                break;
            }
        }
        // An unknown stored stream such as 7 ends at index 4, the notification title.
        if (selection < 0) {
            // fall back to the notification stream
            for (int i = 0; i < 6; ++i) {
                if (streams[i] == 5) {
                    selection = i;
                    break;
                }
            }
        }
        audioStreamSelector.setSelectedIndex(selection);

        // The language list is only rebuilt while ready, since locales comes from the ready
        // service.
        if (ttsReady) {
            Locale locale = actionConfig.locale;
            // update language list
            String[] values;
            if (locales != null && locales.length != 0) {
                int size = locales.length;
                values = new String[size];
                for (int i = 0; i < size; ++i) {
                    Locale l = locales[i];
                    values[i] = AppLocale.getDisplayName(l);
                }
            } else {
                values = new String[0];
            }
            languageSelector.setEntries(values);
            // select current language
            selection = -1;
            if (locales != null && locales.length != 0) {
                // Locales are matched by the strings AppUtils.appendLocale builds, not by
                // Locale.equals; with no match the selection stays -1.
                String target = AppUtils.appendLocale(new StringBuilder(), locale);
                StringBuilder builder = new StringBuilder();
                for (int i = 0, count = locales.length; i < count; ++i) {
                    Locale l = locales[i];
                    String prefix = AppUtils.appendLocale(builder, l);
                    if (prefix.equals(target)) {
                        selection = i;
                        break;
                    }
                }
            }
            languageSelector.setSelectedIndex(selection);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        RootLayout root = new RootLayout(activity);

        // Registration lets onEventMainThread learn when the service becomes ready.
        EventBusHolder.register(this);
        Object state = BgTtsSrvc.initState;
        if (BgTtsSrvc.State.isReady()) {
            ttsReady = true;
            BgTtsSrvc.State.isReady();
            locales = BgTtsSrvc.availableLocales;
        } else {
            ttsReady = false;
            Intent intent = new Intent(activity, BgTtsSrvc.class);
            intent.setAction(BgTtsSrvc.ACTION_SPEAK);
            SafeComponentCalls.startService(activity, intent);
        }

        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        messageInput = new TextBlockEditor(activity, lifecycleOwner, root);
        messageInput.setTitle(getString(R.string.fld_message_title));
        messageInput.isSpecial = true;

        audioStreamSelector = new SingleChoicePref(activity, lifecycleOwner, root);
        audioStreamSelector.setTitle(getString(R.string.fld_audio_stream_title));

        languageSelector = new SingleChoicePref(activity, lifecycleOwner, root);
        languageSelector.setTitle(getString(R.string.fld_language_title));

        settingsButton = new LifecycleGroupView(activity, lifecycleOwner, root);
        settingsButton.setTitle(getString(R.string.bl_menu_settings));
        settingsButton.setSummary(getString(R.string.fld_tts_settings_desc));
        // The fragment handles clicks for both button rows itself, telling them apart by identity
        // in onItemClick2.
        settingsButton.setClickListener(this);

        testButton = new LifecycleGroupView(activity, lifecycleOwner, root);
        testButton.setTitle(getString(R.string.test));
        testButton.setSummaryVisible(false);
        testButton.setClickListener(this);
        testButton.showTopDivider();

        return root;
    }

    @Override
    public final void onItemClick2(ListItemHolder holder) {
        Context context = getContext();
        // A detached fragment ignores clicks.
        if (null == context) {
            return;
        }
        if (holder == testButton) {
            // Test clicks do nothing until TTS is ready.
            if (ttsReady) {
                String msg = messageInput.text;
                int languageIndex = languageSelector.selectedIndex;
                Locale[] list = locales;
                Locale lang = null;
                if (list != null && list.length != 0 && languageIndex >= 0 && languageIndex < list.length) {
                    lang = list[languageIndex];
                }
                int streamIndex = audioStreamSelector.selectedIndex;
                // audio stream types in the order of the stream titles
                int[] streams = {0, 2, 4, 3, 5, 1};
                // Same index-to-stream mapping as saveConfig, defaulting to 5 for an invalid
                // index; the result then passes through mapIntervalCode to become the queue mode
                // given to SpeakTask.
                int speed = 5;
                if (streamIndex >= 0 && streamIndex < 6) {
                    speed = streams[streamIndex];
                }
                boolean isSpeaking = null != BgTtsSrvc.tts && BgTtsSrvc.State.isReady() &&
                        BgTtsSrvc.tts.isSpeaking();
                // A click while the engine is speaking stops it instead of queuing another sample,
                // so the button works as a play/stop toggle.
                if (isSpeaking) {
                    TextToSpeech speech = BgTtsSrvc.tts;
                    if (speech != null && BgTtsSrvc.State.isReady() && BgTtsSrvc.tts.isSpeaking()) {
                        try {
                            speech.stop();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                } else {
                    // Blank or whitespace-only text is replaced by the not_specified string, so
                    // the sample always has something to say.
                    if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
                        msg = BaseApp.getInstance().getString(R.string.not_specified);
                    }
                    if (null == lang) {
                        // use current locale if user not choice a language
                        lang = AppLocale.getCurrentLocale();
                    }
                    int queueMode = VoiceReminderPrefs.INSTANCE.mapIntervalCode(speed);
                    TaskRunner.runAsync(new SpeakTask(msg, lang, queueMode));
                }
            }
        } else if (holder == settingsButton) {
            // Without a TTS engine the settings intent is not launched; a dialog reports that no
            // app was found.
            if (DeviceUtils2.hasTextToSpeech()) {
                Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                context.startActivity(intent);
            } else {
                DialogHostFragment.showIfActivity(context, null, context.getString(R.string.bl_no_app_found));
            }
        }
    }

}
