/*
 * Defines a profile action that speaks a text through the background TTS service. init normalizes
 * the text, locale and speed and records in isKeyed whether the text holds placeholders. When
 * isKeyed is set, isEnabled expands the text before speaking, and onInit and onPrepare visit its
 * placeholders. toJson and parseJson round-trip the action under the keys t, m, l and s.
 */
package unnamed;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.srvc.BgTtsSrvc;
import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceReminder extends BaseAction {
    /**
     * After init, text is never empty, because it falls back to the not_specified string, and
     * locale is never null.
     */
    public String text;
    public Locale locale;
    public int speed;
    /**
     * Derived from text inside init, so a direct change to text leaves it out of date.
     */
    public boolean isKeyed;

    public VoiceReminder() {
        // Defaults: the not_specified text, the current app locale and speed 5.
        init(null, null, 5);
    }

    // Leaves all fields unset; the caller fills them through init().
    public VoiceReminder(int dummy) {
    }

    @Override
    public final String getKey() {
        return "vrm";
    }

    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final String getName() {
        return BaseApp.getInstance().getString(R.string.action_voice_reminder);
    }

    @Override
    public final String getDescription() {
        if (!TextUtils.isEmpty(text)) {
            // The description is cut to 16 characters by TextFormatter.ellipsize.
            return TextFormatter.ellipsize(16, text);
        } else {
            return BaseApp.getInstance().getString(R.string.not_specified);
        }
    }

    @Override
    public final boolean isRunnable() {
        return DeviceUtils2.hasTextToSpeech();
    }

    @Override
    public final String getLabel() {
        return "VoiceReminder";
    }

    @Override
    public final void appendLogDescription(BaseApp app, StringBuilder buff) {
        buff.append(getLabel());
        buff.append(", ");
        // Dereferences locale, so init must have run before logging.
        buff.append(locale.toString());
        buff.append(", ");
        buff.append(HeadsetHelper.getStreamTitle(speed));
        buff.append(" (").append(speed).append(")$\n");
    }

    /**
     * On a JSONException the error is reported and null is returned instead of a partial object.
     */
    @Override
    public final JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("t", getKey());
            json.put("m", text);
            json.put("l", AppUtils.appendLocale(new StringBuilder(), locale));
            json.put("s", speed);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("voice reminder", e);
            return null;
        }
    }

    @Override
    public final boolean isConfirmable() {
        // Empty text is rejected first; otherwise the result depends on TTS being available.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return isRunnable();
    }

    @Override
    public final boolean isDisplayable() {
        return false;
    }

    @Override
    public final BaseAction copy() {
        return null;
    }

    @Override
    public final boolean isEnabled() {
        // Expands placeholders when isKeyed and asks BgTtsSrvc to speak the result. It logs the
        // first 8 characters, with ", error" added when no TTS is available, and returns whether
        // speech was requested.
        boolean res;
        String expTxt;

        if (isKeyed) {
            expTxt = ExprEvaluator.INSTANCE.expand(text).toString();
        } else {
            expTxt = text;
        }
        if (DeviceUtils2.hasTextToSpeech()) {
            BgTtsSrvc.speak((CoreApp) BaseApp.getInstance(), expTxt, locale,
                    VoiceReminderPrefs.mapIntervalCode(speed), false);
            res = true;
        } else {
            res = false;
        }

        StringUtils.logResult(new StringBuilder("voice: ").append(TextFormatter.ellipsize(8, expTxt)),
                (res ? "" : ", error"), (CoreApp) BaseApp.getInstance());

        return res;
    }

    @Override
    public final BaseAction parseJson(final JSONObject json) {
        // A null object yields a default action. A missing m gives null text, which init replaces
        // with not_specified. A missing s gives 5, and an empty or missing l gives the current
        // locale. For example, {"s":3} gives the not_specified text, the current locale and speed
        // 3.
        if (json == null) {
            return new VoiceReminder();
        }

        String t = null;
        String l = null;
        int s;

        if (json.has("m")) {
            t = json.optString("m");
        }
        l = json.optString("l");
        s = json.optInt("s", 5);
        // The constructor that skips init is used so init runs only once, with the parsed values.
        final VoiceReminder act = new VoiceReminder(0);
        if (!TextUtils.isEmpty(l)) {
            final Locale locale = AppUtils.parseLocale(l);
            act.init(t, locale, s);
        } else {
            act.init(t, null, s);
        }
        return act;
    }

    @Override
    public final void bindView(EditProfileWnd wnd, int mainId,
                               EditProfileWnd parent, View v, Profile2 p) {
        // The holder cached in the view's tag is reused; a new holder is created and stored only
        // when the tag is not one.
        type = mainId;
        TextActionViewHolder holder;
        final Object tag = v.getTag();

        if (tag instanceof TextActionViewHolder) {
            holder = (TextActionViewHolder) tag;
        } else {
            holder = new TextActionViewHolder(wnd, parent, v);
            v.setTag(holder);
        }
        holder.bind(this, p);
    }

    @Override
    public final void onInit(final PermissionSet permSet) {
        // Only placeholder text is visited with a resolver. onInit passes code 1 and onPrepare
        // passes code 0.
        if (isKeyed) {
            ExprEvaluator.template.visitPlaceholders(text, new
                    ResultHandler(1, permSet));
        }
    }

    @Override
    public final void onPrepare(final Flag2 appReg) {
        if (isKeyed) {
            ExprEvaluator.template.visitPlaceholders(text, new
                    ResultHandler(0, appReg));
        }
    }

    @Override
    public final boolean canRunInBackground() {
        // Stops speech that is already under way when the service reports ready, ignores any
        // failure from stop, and always allows background running.
        final TextToSpeech tts = BgTtsSrvc.tts;

        if (tts != null) {
            if (BgTtsSrvc.State.isReady() && (BgTtsSrvc.tts.isSpeaking())) {
                try {
                    tts.stop();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    public final void init(final String txt, final Locale l, int s) {
        // The text is trimmed, so "  Hello " becomes "Hello" and all-blank text becomes the
        // not_specified string. isKeyed is computed on that final text.
        String normTxt = txt != null ? txt.trim() : null;
        if (TextUtils.isEmpty(normTxt)) {
            normTxt = BaseApp.getInstance().getString(R.string.not_specified);
        }
        final Locale normLoc = l != null ? l : AppLocale.getCurrentLocale();

        text = normTxt;
        locale = normLoc;
        speed = s;
        isKeyed = ExprEvaluator.containsPlaceholder(text);
    }
}
