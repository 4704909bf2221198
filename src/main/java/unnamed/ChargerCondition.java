/*
 * Rule condition that matches on how the device is charging. It stores the accepted plug types as
 * a bit mask of BatteryManager's AC (1), USB (2) and wireless (4) flags, where 0 means "not
 * connected". fromJson and toJson round-trip the mask under "pgs", together with the "cag" type
 * tag. describe renders the mask as English text for the log, getSummary renders it as localized
 * text for the UI, and bindView attaches a reusable editor to a row view.
 */
package unnamed;

import android.content.Context;
import android.os.BatteryManager;
import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChargerCondition extends ConditionBase {

    /**
     * Accepted plug types as a bit mask. A value of 0 is not "nothing", but a request that no
     * charger be connected.
     */
    public int pluggedMask;

    /**
     * Defaults to mask 7, so any kind of charger matches.
     */
    public ChargerCondition() {
        this(BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS);
    }

    public ChargerCondition(int mask) {
        this.pluggedMask = mask;
    }

    /**
     * A null object, or a missing or non-integer "pgs", falls back to the all-types default. Parse
     * errors are reported rather than thrown.
     */
    @Override
    public final ConditionBase fromJson(JSONObject json) {
        if (json == null) {
            return new ChargerCondition();
        }
        try {
            int mask = json.getInt("pgs");
            return new ChargerCondition(mask);
        } catch (JSONException e) {
            BaseApp.reportException("parse charger condition", e);
            return new ChargerCondition();
        }
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", "cag");
            json.put("pgs", pluggedMask);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("charger cond", e);
            // A serialization failure yields null, so callers get no JSON for this condition.
            return null;
        }
    }

    @Override
    public final void describe(int i, BaseApp app, StringBuilder builder) {
        // Fixed English text for the log, unlike the localized getSummary. Mask 5 gives "ac or
        // wireless"; order is always ac, usb, wireless.
        String description;
        if (pluggedMask == 0) {
            description = "not connected";
        } else {
            StringBuilder plugDescription = new StringBuilder();
            int[] pluggedTypes = {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_PLUGGED_WIRELESS};
            String[] typeNames = {"ac", "usb", "wireless"};
            for (int i2 = 0; i2 < pluggedTypes.length; i2++) {
                if ((pluggedTypes[i2] & pluggedMask) != 0) {
                    if (plugDescription.length() != 0) {
                        plugDescription.append(" or ");
                    }
                    plugDescription.append(typeNames[i2]);
                }
            }
            description = plugDescription.toString();
        }
        StringUtils.appendHeader(i, builder, ": ", getTypeName(), ", ");
        builder.append(description);
        builder.append("$\n");
    }

    /**
     * Compares the current plug state with the mask, so the result changes as the charger is
     * plugged in or removed.
     */
    @Override
    public final boolean matches() {
        int currentMask;
        boolean result = true;
        int plugged = BatteryUtil.getPlugged();
        // Only the single values 1, 2 and 4 are kept. Any other reading, including a combined
        // value, counts as not connected.
        if (plugged == 2) {
            currentMask = 2;
        } else if (plugged == 1) {
            currentMask = 1;
        } else if (plugged == 4) {
            currentMask = 4;
        } else {
            currentMask = 0;
        }
        // Mask 0 matches only when unplugged. Otherwise the current type must be in the mask. For
        // example, mask 3 with USB (2) gives 2 & 3 = 2, a match, while wireless (4) gives 4 & 3 =
        // 0, no match. A nonzero mask never matches when unplugged.
        if (currentMask == 0) {
            if (pluggedMask != 0) {
                result = false;
            }
        } else if ((currentMask & pluggedMask) == 0) {
            result = false;
        }
        return result;
    }

    @Override
    public final String getTypeTag() {
        return "cag";
    }

    @Override
    public final String getTypeName() {
        return "Charger";
    }

    @Override
    public final String getSummary() {
        String result;
        Context context = (Context) BaseApp.getInstance();
        // Same ac, usb, wireless order as describe, but with localized names joined by the
        // localized "or" word surrounded by spaces.
        if (pluggedMask == 0) {
            result = context.getString(R.string.not_connected);
        } else {
            StringBuilder plugDescription = new StringBuilder();
            int[] pluggedTypes = {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_PLUGGED_WIRELESS};
            int[] typeNames = {R.string.charger_ac, R.string.charger_usb, R.string.charger_wireless};
            for (int i = 0; i < pluggedTypes.length; i++) {
                if ((pluggedTypes[i] & pluggedMask) != 0) {
                    if (plugDescription.length() != 0) {
                        plugDescription.append(' ');
                        plugDescription.append(context.getString(R.string.or));
                        plugDescription.append(' ');
                    }
                    plugDescription.append(context.getString(typeNames[i]));
                }
            }
            result = plugDescription.toString();
        }
        return result;
    }

    @Override
    public final void bindView(EditRuleWnd editRuleWnd, EditRuleWnd outerWnd, View view, Profile profile) {
        BtViewHolder editor;
        // The editor is cached in the view's tag, so a recycled view reuses its BtViewHolder and
        // only the bound data changes.
        Object tag = view.getTag();
        if (tag instanceof BtViewHolder) {
            editor = (BtViewHolder) tag;
        } else {
            BtViewHolder newEditor = new BtViewHolder(editRuleWnd, outerWnd, view);
            view.setTag(newEditor);
            editor = newEditor;
        }
        editor.bind(this, profile);
    }

    @Override
    public final String getTitle() {
        return ((Context) BaseApp.getInstance()).getString(R.string.cond_charger);
    }
}
