/*
 * Rule condition on the screen state, stored as an int mask. It is read and written as JSON under
 * "scr" with the type tag "sof", listed as text for descriptions and summaries, and matched
 * against AppHelpers.getWakeFlags. bindView edits the mask through a BoolListWidget that is cached
 * on the layout's tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenOnOffCondition extends ConditionBase {
    // bit flags: 17 = off, 18 = on, 20 = unlock; 0 = not specified
    public int flags;

    public ScreenOnOffCondition() {
        // The default is screen off only.
        this(17);
    }

    public ScreenOnOffCondition(int flags) {
        this.flags = flags;
    }

    @Override
    public ConditionBase fromJson(JSONObject json) {
        final ScreenOnOffCondition condition;
        if (json == null) {
            condition = new ScreenOnOffCondition();
        } else {
            try {
                // A missing or non-integer "scr" throws JSONException, which is reported and gives
                // the default condition.
                int flags = json.getInt("scr");
                // values without the 0x10 bit use the 0/1/2 encoding
                if ((flags & 0x10) != 0x10) {
                    // For example, a stored 1 becomes 18 (on), and 7 falls into the default and
                    // becomes 17 (off).
                    switch (flags) {
                        case 2:
                            flags = 20;
                            break;
                        case 1:
                            flags = 18;
                            break;
                        case 0:
                            flags = 17;
                            break;
                        default:
                            flags = 17;
                            break;
                    }
                }
                // Values that already have bit 0x10 are kept as they are, so 19 stays 19 and reads
                // as off or on.
                condition = new ScreenOnOffCondition(flags);
            } catch (JSONException e) {
                BaseApp.reportException("parse screen on/off condition", e);
                return new ScreenOnOffCondition();
            }
        }
        return condition;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("t", getTypeTag());
            json.put("scr", flags);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("screen on/off cond", e);
            return null;
        }
    }

    @Override
    public void describe(int flags, BaseApp context, StringBuilder sb) {
        final String value;
        // Each option counts only when all its bits are in the mask. For 19, 17 and 18 fit but 20
        // does not (19 & 20 = 16), giving "off or on".
        if (this.flags == 0) {
            value = "not specified";
        } else {
            final int[] sOptions = {17, 18, 20};
            final String[] sOptionValues = {"off", "on", "unlock"};
            final StringBuilder sb3 = new StringBuilder();
            for (int i = 0; i < sOptions.length; ++i) {
                if ((this.flags & sOptions[i]) == sOptions[i]) {
                    if (sb3.length() != 0) {
                        sb3.append(" or ");
                    }
                    sb3.append(sOptionValues[i]);
                }
            }
            value = sb3.toString();
        }
        // The label uses the method's flags argument, not the field, which the loop above read.
        StringUtils.appendLabel(flags, sb, ": ", "ScreenOnOff", ", ");
        sb.append(value);
        sb.append("$\n");
    }

    @Override
    public boolean isValid() {
        // A mask of 0 means nothing is selected, and such a condition is invalid.
        return flags != 0;
    }

    @Override
    public boolean matches() {
        final int state = AppHelpers.getWakeFlags();
        // the off, on and unlock filters match state 0x10, any state with bit 0x20, and state 0x21
        boolean result = (flags & 0x11) == 0x11 && state == 0x10;
        if (!result && (flags & 0x12) == 0x12) {
            result = (state & 0x20) == 0x20;
        }
        if (!result && (flags & 0x14) == 0x14) {
            result = state == 0x21;
        }
        return result;
    }

    @Override
    public String getTypeTag() {
        return "sof";
    }

    @Override
    public String getTypeName() {
        return "ScreenOnOff";
    }

    @Override
    public String getTitle() {
        final Context ctx = BaseApp.getInstance();
        return ctx.getString(R.string.cond_screen_on);
    }

    @Override
    public String getSummary() {
        final Context context = BaseApp.getInstance();
        if (flags == 0) {
            return context.getString(R.string.not_specified);
        } else {
            // Same bit test as describe, with localized names in off, on, unlock order joined by
            // TextFormatter.joinLimited.
            final int[] sOptions = {17, 18, 20};
            final int[] sOptionValues = {R.string.screen_off, R.string.screen_on, R.string.screen_unlock};
            final ArrayList<String> options = new ArrayList<>();
            for (int i = 0; i < sOptions.length; ++i) {
                if ((flags & sOptions[i]) == sOptions[i]) {
                    String value = context.getString(sOptionValues[i]);
                    options.add(value);
                }
            }
            return TextFormatter.joinLimited(options);
        }
    }

    @Override
    public void bindView(EditRuleWnd act, EditRuleWnd frag, View layout, Profile profile) {
        // The widget is cached on the layout, so binding the same layout again reuses it and only
        // rebinds the rule.
        final Object tag = layout.getTag();
        BoolListWidget filter;
        if (tag instanceof BoolListWidget) {
            filter = (BoolListWidget) tag;
        } else {
            filter = new BoolListWidget(act, frag, layout);

            final String sStrScrOff = act.getString(R.string.screen_off);
            final String sStrScrOn = act.getString(R.string.screen_on);
            final String sStrScrUnlock = act.getString(R.string.screen_unlock);
            final CharSequence[] sListEntries = new CharSequence[3];
            sListEntries[0] = sStrScrOff;
            sListEntries[1] = sStrScrOn;
            sListEntries[2] = sStrScrUnlock;
            // The option labels and their mask values are parallel arrays in the same off, on,
            // unlock order.
            final int[] sListFlags = {17, 18, 20};

            filter.entries = sListEntries;
            filter.entryValues = sListFlags;
            layout.setTag(filter);
        }
        filter.bindRule(this, profile);
    }

    @Override
    public void scheduleNextTrigger(RuleContext context, PrefSnapshot snapshot) {
        // Sets only setting13 on the snapshot; no trigger time is computed here.
        snapshot.setting13 = true;
    }
}
