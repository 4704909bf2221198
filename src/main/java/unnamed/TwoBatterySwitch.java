/*
 * An action with two modes chosen by kind. Kind 0 sends the "scf" command on on/off, and any other
 * kind sends an EnableAppAction or DisableAppAction broadcast; both go to the package from
 * DataOnOffPackageLookup. parseJson builds a new instance of the same mode from the "so" flag, and
 * apply sends the broadcast and logs the outcome. invert asks the package for its current state
 * and returns an action that would set that state again, or null.
 */
package unnamed;

import android.content.Intent;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;


import org.json.JSONException;
import org.json.JSONObject;

public final class TwoBatterySwitch extends DataOnOffPackageLookup {

    public int kind;
    public TwoBatterySwitch(int kind) {
        // Any kind other than 1 becomes 0, so new TwoBatterySwitch(5) is the screen-filter mode.
        // enabled starts false. The two-argument constructor keeps kind as given, so a kind of 2
        // falls into the default branches.
        this(kind != 1 ? 0 : 1, false);
    }

    public TwoBatterySwitch(int kind, boolean state) {
        this.kind = kind;
        this.enabled = state;
    }

    /**
     * The result is always a new object; this instance contributes only its kind.
     */
    public final BaseAction parseJson(JSONObject jo) {

        switch (this.kind) {
            case 0:
                TwoBatterySwitch switch1;
                String funTag;
                if (jo == null) {
                    // A null object gives the default off action without reporting anything. A
                    // missing or non-boolean "so" is reported and also falls back to off.
                    switch1 = new TwoBatterySwitch(0);
                } else {
                    try {
                        boolean so = jo.getBoolean("so");
                        switch1 = new TwoBatterySwitch(0, so);
                    } catch (JSONException e) {
                        JSONException e1 = e;
                        funTag = "parse 2 Battery scf";
                        BaseApp.reportException(funTag, e1);
                        switch1 = new TwoBatterySwitch(0);
                    }
                }
                return switch1;

            default:
                TwoBatterySwitch switch2;

                if (jo == null) {
                    switch2 = new TwoBatterySwitch(1);
                } else {
                    try {
                        boolean so = jo.getBoolean("so");
                        switch2 = new TwoBatterySwitch(1, so);
                    } catch (JSONException e) {
                        JSONException e1 = e;
                        funTag = "parse 2 Battery";
                        BaseApp.reportException(funTag, e1);
                        switch2 = new TwoBatterySwitch(1);
                    }
                }
                return switch2;

        }
    }

    public final boolean apply() {

        String state;
        boolean enabled;

        switch (this.kind) {
            case 0: {
                enabled = this.enabled;

                boolean sent = false;
                // The package is looked up again for setPackage. If none is found, nothing is
                // sent, sent stays false and the log shows ", error".
                if (DataOnOffPackageLookup.findDataOnOffPackage() != null) {
                    CoreApp app = (CoreApp) BaseApp.getInstance();

                    Intent intent = (
                            new Intent("com.lorsaza.gphone.aDataOnOff.RemoteControlAction")
                    ).setPackage(DataOnOffPackageLookup.findDataOnOffPackage())
                            .putExtra("pkg_name", app.getPackageName())
                            .putExtra("app_name", app.getDisplayName())
                            .putExtra("cmd", "scf")
                            .putExtra("switch", enabled);
                    // The boolean from SafeComponentCalls.sendBroadcast is both logged and
                    // returned as the result of apply.
                    sent = SafeComponentCalls.sendBroadcast(app, intent);
                }


                StringBuilder sb = new StringBuilder();
                sb.append("set 2 Battery scf ");
                sb.append(state = this.enabled ? "on" : "off");

                CoreApp app = (CoreApp) BaseApp.getInstance();

                String logText = sent ? ", ok" : ", error";
                StringUtils.logResult(sb, logText, app);

                return sent;
            }

            default: {
                enabled = this.enabled;
                boolean sent = false;
                if (DataOnOffPackageLookup.findDataOnOffPackage() != null) {
                    String action;
                    // This mode has no "cmd" extra; on or off is carried only by the action
                    // string.
                    if (enabled) {
                        action = "com.lorsaza.gphone.aDataOnOff.EnableAppAction";
                    } else {
                        action = "com.lorsaza.gphone.aDataOnOff.DisableAppAction";
                    }


                    CoreApp app = (CoreApp) BaseApp.getInstance();

                    Intent intent = new Intent(action);
                    Intent sendIntent = intent.setPackage(DataOnOffPackageLookup.findDataOnOffPackage())
                            .putExtra("pkg_name", app.getPackageName())
                            .putExtra("app_name", app.getDisplayName());
                    sent = SafeComponentCalls.sendBroadcast(app, sendIntent);
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append("enable 2 Battery ");
                sb2.append(state = this.enabled ? "on" : "off");

                CoreApp app = (CoreApp) BaseApp.getInstance();

                StringUtils.logResult(sb2, sent ? ", ok" : ", error", app);

                return sent;
            }
        }
    }

    public String getTitle() {
        String title;
        switch (this.kind) {
            case 0:
                CoreApp app = (CoreApp) BaseApp.getInstance();
                title = app.getString(R.string.action_2battery_screen_filter);
                break;
            default:
                CoreApp defaultApp = (CoreApp) BaseApp.getInstance();
                title = defaultApp.getString(R.string.action_enable_2battery);
                break;
        }

        return title;
    }

    public String getKey() {
        String code;
        // Every kind except 0 shares the default branch here, as in getTitle and getTypeName.
        switch (this.kind) {
            case 0:
                code = "2sf";
                break;
            default:
                code = "2be";
                break;
        }

        return code;
    }


    public String getTypeName() {
        String name;
        switch (this.kind) {
            case 0:
                name = "TwoBatteryScreenFilterSwitch";
                break;
            default:
                name = "TwoBatterySwitch";
                break;
        }

        return name;
    }






    public final BaseAction invert() {
        Object[] reply;
        TwoBatterySwitch switch1;
        boolean tb;

        switch (this.kind) {
            case 0:
                // Queries the current "scf" value. A null reply, or a null first element, means
                // the state is unknown, and invert returns null.
                reply = ThirdPartyApiHelper.sendCommand(DataOnOffPackageLookup.findDataOnOffPackage(),
                        "com.lorsaza.gphone.aDataOnOff.RemoteControlAction",
                        null,"scf", null, "val", null);
                Boolean screenFilterOn = null;
                if (reply != null) {
                    screenFilterOn = (Boolean)reply[0];
                }

                if (screenFilterOn == null) {
                    switch1 = null;
                    return switch1;
                }

                // Example: this action has enabled=true and the query says false. They differ, so
                // the result is a kind-0 action with enabled=false that sets the filter back off.
                // If the query says true, nothing needs restoring and null is returned.
                tb = this.enabled == screenFilterOn ? true : false;

                if (tb) {
                    switch1 = null;
                } else {
                    switch1 = new TwoBatterySwitch(0, screenFilterOn.booleanValue());
                }

                break;
            default:
                // Same query, with command "app", for the enable mode; the comparison that follows
                // works the same way.
                reply = ThirdPartyApiHelper.sendCommand(DataOnOffPackageLookup.findDataOnOffPackage(),
                        "com.lorsaza.gphone.aDataOnOff.RemoteControlAction",
                        null,"app",null,"val", null);

                Boolean appEnabled = null;
                if (reply != null) {
                    appEnabled = (Boolean)reply[0];
                }

                if (appEnabled == null) {
                    switch1 = null;
                    return switch1;
                }

                tb = this.enabled == appEnabled ? true : false;

                if (tb) {
                    switch1 = null;
                } else {
                    switch1 = new TwoBatterySwitch(1, appEnabled.booleanValue());
                }
        }

        return switch1;
    }

}
