/*
 * A rule condition that fires when a chosen app comes to the foreground or leaves it. It finds out
 * which app is on top by asking a separately installed uninstaller companion for the current top
 * package. The companion is found by probing three package names in a fixed order, and one is
 * accepted only if its version code modulo 100000 reaches a minimum; a second, higher minimum
 * decides which query command is sent. Package and app-name lists are stored as null rather than
 * empty and are serialized only as a pair. A condition is valid only with a non-empty package list
 * and a companion present.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppOpenedCondition extends ConditionBase {
    /**
     * True means the condition matches while the top app is in packageNames (enter); false means
     * it matches while the top app is not in that list (exit).
     */
    public boolean enterOnMatch;
    /**
     * Matching uses only this list; appNames is used only for the summary text.
     */
    public ArrayList<String> packageNames;
    public ArrayList<String> appNames;

    public AppOpenedCondition() {
        this(true, null, null);
    }
    /**
     * Empty lists are stored as null, so toJson leaves them out and the rest of the class can
     * treat null as "not set".
     */
    public AppOpenedCondition(boolean entry, ArrayList<String> pkgs, ArrayList<String> apps) {
        enterOnMatch = entry;
        packageNames = AppHelpers.isNullOrEmpty(pkgs) ? null : pkgs;
        appNames = AppHelpers.isNullOrEmpty(apps) ? null : apps;
    }
    /**
     * Returns the first qualifying companion, trying pro, then free, then debug. It returns null
     * when none is installed at version 3230 or above (modulo 100000), and that null makes
     * isSupported false.
     */
    public static String getUninstallerPackage() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final PackageManager pm = app.getPackageManager();
        PackageInfo pi;

        pi = getPackageInfoSince3230(pm, "com.lorsaza.gphone.uninstaller.pro");
        if (pi != null) {
            return "com.lorsaza.gphone.uninstaller.pro";
        }
        pi = getPackageInfoSince3230(pm, "com.lorsaza.gphone.uninstaller");
        if (pi != null) {
            return "com.lorsaza.gphone.uninstaller";
        }
        pi = getPackageInfoSince3230(pm, "com.lorsaza.gphone.uninstaller.debug");
        if (pi != null) {
            return "com.lorsaza.gphone.uninstaller.debug";
        }

        return null;
    }
    // package info whose version code (mod 100000) is at least 3230
    public static PackageInfo getPackageInfoSince3230(PackageManager mgr, String pkg) {
        PackageInfo ret = null;

        // Any lookup failure, such as the package not being installed, leaves ret null. Example:
        // versionCode 1003230 gives 1003230 % 100000 = 3230 and is accepted, while 3229 is
        // rejected.
        try {
            ret = mgr.getPackageInfo(pkg, 0);
            if (ret != null && (((ret.versionCode % 100000) < 3230))) {
                ret = null;
            }
        } catch (Exception e2) {
        }

        return ret;
    }
    // package info whose version code (mod 100000) is at least 4110
    public static PackageInfo getPackageInfoSince4110(PackageManager mgr, String pkg) {
        PackageInfo ret = null;

        // This is the same check as the 3230 variant with a higher floor: 4109 is rejected, and
        // 104110 passes because 104110 % 100000 = 4110.
        try {
            ret = mgr.getPackageInfo(pkg, 0);
            if (ret != null && (((ret.versionCode % 100000) < 4110))) {
                ret = null;
            }
        } catch (Exception e2) {
        }

        return ret;
    }

    @Override
    public final ConditionBase fromJson(JSONObject json) {
        // A null input yields the default condition: enter mode with no packages.
        if (json == null) {
            return new AppOpenedCondition();
        }

        try {
            // "et" is required; if it is missing, getBoolean throws and the catch below returns
            // the default condition.
            final boolean enter = json.getBoolean("et");
            ArrayList<String> pkgs, apps;

            // Both arrays must be present; if either key is missing, both lists are dropped, which
            // mirrors toJson writing them only as a pair.
            if (json.has("pns") && json.has("ans")) {
                JSONArray array = json.getJSONArray("pns");
                int cnt = array.length();
                pkgs = new ArrayList<>(cnt);

                for (int zz = 0; zz < cnt; ++zz) {
                    pkgs.add(array.getString(zz));
                }

                array = json.getJSONArray("ans");
                cnt = array.length();
                apps = new ArrayList<>(cnt);

                for (int zz = 0; zz < cnt; ++zz) {
                    apps.add(array.getString(zz));
                }
            } else {
                pkgs = apps = null;
            }
            // The constructor turns empty arrays into null lists.
            return new AppOpenedCondition(enter, pkgs, apps);
        } catch (JSONException e2) {
            BaseApp.reportException("parse app opened condition", e2);
        }

        return new AppOpenedCondition();
    }
    @Override
    public final boolean isSupported() {
        return AppOpenedCondition.getUninstallerPackage() != null;
    }
    @Override
    public final JSONObject toJson() {
        JSONObject json;

        try {
            json = new JSONObject();
            json.put("t", "oac");
            json.put("et", enterOnMatch);

            // Lists are written only when both are set; otherwise the condition round-trips with
            // no packages.
            if (packageNames != null && appNames != null) {
                json.put("pns", new JSONArray(packageNames));
                json.put("ans", new JSONArray(appNames));
            }
        } catch (JSONException e) {
            BaseApp.reportException("app opened cond", e);
            return null;
        }

        return json;
    }
    @Override
    public final void describe(int pos, BaseApp app, StringBuilder sb) {
        StringUtils.appendHeader(pos, sb, ": ", "AppEnterExit", ", ");
        sb.append(enterOnMatch ? "enter" : "exit").append("$\n");
        sb.append("  apps:").append(packageNames).append("$\n");
    }
    @Override
    public final boolean isValid() {
        // matches() never returns true with an empty list, so such a condition fails validation
        // before the companion check.
        if (AppHelpers.isNullOrEmpty(packageNames)) {
            return false;
        }

        return isSupported();
    }
    @Override
    public final boolean matches() {
        boolean matched = false;
        final CoreApp ctx = (CoreApp) BaseApp.getInstance();
        final PackageManager pm = ctx.getPackageManager();
        // A companion at 4110 or above (modulo 100000) under any of the three names gets the
        // top-app-and-time query; otherwise the plain top-app query is sent. This probe is
        // independent of which package getUninstallerPackage picks.
        final boolean isProOrFree = getPackageInfoSince4110(pm, "com.lorsaza.gphone.uninstaller.pro") != null
                || getPackageInfoSince4110(pm, "com.lorsaza.gphone.uninstaller") != null
                || getPackageInfoSince4110(pm, "com.lorsaza.gphone.uninstaller.debug") != null;
        Object[] args = ThirdPartyApiHelper.sendCommand(AppOpenedCondition.getUninstallerPackage(),
                "com.lorsaza.gphone.uninstaller.RemoteControlAction",
                null, isProOrFree ? "get_top_app_and_time" :
                "get_top_app",
                null,
                "val", "val2");
        // The top package name is taken from the first returned value; a null reply leaves result
        // null.
        final String result = args == null ? null : (String) args[0];
        String matchApp = null;

        if (packageNames != null && packageNames.size() > 0) {
            // A match happens when contains(result) equals enterOnMatch. Example: with list [a]
            // and enterOnMatch false, top app b gives contains false, which equals false, so the
            // condition matches.
            if (packageNames.contains(result) != enterOnMatch) {
                matched = false;
            } else {
                matched = true;
                matchApp = result;
            }
        }
        if (matched) {
            AppLog.logInfo(ctx, "top app [" + matchApp + "]");
        }

        return matched;
    }
    @Override
    public final String getTypeName() {
        return "AppEnterExit";
    }
    @Override
    public final String getTypeTag() {
        return "oac";
    }
    @Override
    public final String getSummary() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        String str = null;

        // Without packages, the summary is only the not-specified text. Otherwise the focus gain
        // or loss text is followed by the app names in brackets, or by not-specified inside the
        // brackets.
        if (AppHelpers.isNullOrEmpty(packageNames)) {
            return app.getString(R.string.not_specified);
        }

        if (enterOnMatch) {
            str = app.getString(R.string.gain_focus);
        } else {
            str = app.getString(R.string.lose_focus);
        }

        str += " [";

        final CoreApp app2 = (CoreApp) BaseApp.getInstance();
        if (AppHelpers.isNullOrEmpty(appNames)) {
            str += app2.getString(R.string.not_specified);
        } else {
            str += TextFormatter.joinLimited(appNames);
        }

        str += "]";

        return str;
    }
    @Override
    public final Feature getDefaultAction() {
        return Feature.appUsage();
    }
    @Override
    public final void bindView(EditRuleWnd ctx, EditRuleWnd container, View view, Profile rule) {
        Object holder = view.getTag();

        // Reuses the holder stored on the view tag when it is already a BtViewHolder; otherwise it
        // creates one and stores it on the tag.
        if (!(holder instanceof BtViewHolder)) {
            holder = new BtViewHolder(ctx, container, view);
            view.setTag(holder);
        }
        ((BtViewHolder) holder).bind(this, rule);
    }
    @Override
    public final void scheduleNextTrigger(RuleContext ctx, PrefSnapshot inst) {
        // Only sets setting15 on the snapshot; no next trigger time is computed for this
        // condition.
        inst.setting15 = true;
    }
    @Override
    public final String getTitle() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.cond_app_enter_exit);
    }
}
