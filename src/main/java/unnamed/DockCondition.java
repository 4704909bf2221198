/*
 * Rule condition that holds when the device's dock state agrees with a chosen dock kind and a
 * plugged or unplugged flag. In dockMask, bit 1 stands for a desk dock and bit 2 for a car dock,
 * and both bits together mean either. getDockState reports the current state in the same code (0
 * undocked, 1 desk, 2 car), and matches compares the two. The condition round-trips through JSON
 * under the keys dkt and dou, and describe and getSummary render it as text.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class DockCondition extends ConditionBase {
    /**
     * Only bits 1 and 2 are ever tested; any other bits are ignored.
     */
    public int dockMask;
    public boolean pluggedIn;

    public DockCondition() {
        // The default accepts either dock kind while plugged in; fromJson falls back to it as
        // well.
        this(3, true);
    }

    public DockCondition(int dockMask, boolean pluggedIn) {
        this.dockMask = dockMask;
        this.pluggedIn = pluggedIn;
    }

    public static int getDockState() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        int state = 0; //undocked
        try {
            // Asks for the dock broadcast with no receiver; a null reply leaves the state at 0.
            IntentFilter dockFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
            Intent dock = SafeComponentCalls.registerReceiver(app, null, dockFilter);
            if (null != dock) {
                int dockState = dock.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
                // All desk variants map to 1 and the car dock to 2; -1 for a missing extra, or any
                // unlisted value, keeps 0.
                switch (dockState) {
                    case Intent.EXTRA_DOCK_STATE_UNDOCKED:
                        state = 0;
                        break;
                    case Intent.EXTRA_DOCK_STATE_CAR:
                        state = 2;
                        break;
                    case Intent.EXTRA_DOCK_STATE_DESK:
                    case Intent.EXTRA_DOCK_STATE_LE_DESK:
                    case Intent.EXTRA_DOCK_STATE_HE_DESK:
                        state = 1;
                        break;
                    case -1:
                        break;
                }
            }
        } catch (Exception e) {
            // A failure is reported rather than thrown, and the desktop-mode check below still
            // runs.
            BaseApp.reportException("get dock state", e);
        }
        if (0 == state) {
            if (DesktopMode.isDeXMode((CoreApp) BaseApp.getInstance())) {
                state = 1; //desktop mode is treated as desk dock
            }
        }
        return state;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", getTypeTag());
            json.put("dkt", dockMask);
            json.put("dou", pluggedIn);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("dock cond", e);
        }
        // Returns null when building the JSON fails, after reporting the error.
        return null;
    }

    @Override
    public void describe(int indentation, BaseApp app, StringBuilder builder) {
        String ds = null;

        // Both bits set take precedence, giving "desk or car dock"; a mask with neither bit still
        // prints plug or unplug before "not specified".
        if (3 == (dockMask & 3)) {
            ds = "desk or car dock";
        } else if (1 == (dockMask & 1)) {
            ds = "desk dock";
        } else if (2 == (dockMask & 2)) {
            ds = "car dock";
        }
        if (null == ds) {
            ds = "not specified";
        }

        StringUtils.appendHeader(indentation, builder, ": ", "Dock", ", ");

        builder.append((pluggedIn) ? "plug" : "unplug");
        builder.append(" ");
        builder.append(ds);
        builder.append("$\n");
    }

    @Override
    public boolean matches() {
        boolean isOn;
        int dockState = getDockState();
        // Example: mask 3 with state 2 makes isOn true, so a plugged-in rule matches and an
        // unplugged one does not. Mask 1 with state 2 makes it false. A mask with neither bit
        // always gives false, so it matches only unplugged rules.
        if (3 == (dockMask & 3)) {
            isOn = (0 != (dockState & 3));
        } else if (1 == (dockMask & 1)) {
            isOn = 1 == (dockState & 1);
        } else {
            isOn = (2 == (dockMask & 2))
                    && 2 == (dockState & 2);
        }
        return isOn == pluggedIn;
    }

    @Override
    public String getTypeTag() {
        return "dck";
    }

    @Override
    public String getTypeName() {
        return "Dock";
    }

    @Override
    public String getSummary() {
        final Context context = (CoreApp) BaseApp.getInstance();
        final String docked;
        final StringBuilder builder = new StringBuilder();
        // Unlike describe, a mask with neither bit returns only the not-specified text, with no
        // plug word.
        if (3 == (dockMask & 3)) {
            builder.setLength(0);
            builder.append(context.getString(R.string.desk_dock));
            builder.append(' ');
            builder.append(context.getString(R.string.or));
            builder.append(' ');
            builder.append(context.getString(R.string.car_dock));
            docked = builder.toString();
        } else if (1 == (dockMask & 1)) {
            docked = context.getString(R.string.desk_dock);
        } else if (2 == (dockMask & 2)) {
            docked = context.getString(R.string.car_dock);
        } else {
            docked = null;
        }
        if (null == docked) {
            return context.getString(R.string.not_specified);
        }

        String plug = context.getString(pluggedIn ? R.string.plug : R.string.unplug);
        // The plug word is lowercased in the app's current locale and appended after the dock
        // text.
        plug = plug.toLowerCase(AppLocale.getCurrentLocale());

        builder.setLength(0);
        builder.append(docked);
        builder.append(' ');
        builder.append(plug);
        return builder.toString();
    }

    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.cond_dock);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void bindView(EditRuleWnd context, EditRuleWnd editWnd, View view, Profile ruleEditData) {
        // Reuses the DockConditionDialog kept in the view's tag and replaces any other tag, so a
        // recycled view keeps a single holder.
        Object vtag = view.getTag();
        if (!(vtag instanceof DockConditionDialog)) {
            vtag = new DockConditionDialog(context, editWnd, view);
            view.setTag(vtag);
        }
        DockConditionDialog holder = (DockConditionDialog) vtag;
        holder.bindRule(this, ruleEditData);
    }

    @Override
    public void scheduleNextTrigger(RuleContext context, PrefSnapshot dest) {
        dest.setting08 = true;
    }

    @Override
    public ConditionBase fromJson(JSONObject json) {
        // A null object, or a missing or mistyped dkt or dou, yields the default condition instead
        // of an exception.
        if (null == json) {
            return new DockCondition();
        }
        try {
            int dkt = json.getInt("dkt");
            boolean dou = json.getBoolean("dou");
            return new DockCondition(dkt, dou);
        } catch (JSONException e) {
            BaseApp.reportException("parse dock condition", e);
        }
        return new DockCondition();
    }
}
