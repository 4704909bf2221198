/*
 * Profile action that clears posted notifications through the notification listener service.
 * Notifications are filtered by app package names and keywords and limited to clearable and/or
 * persistent ones. Settings round-trip through parseJson and toJson under short keys, and
 * getDescription and bindView render them in the profile editor. isEnabled performs the clear
 * request itself and reports whether it succeeded, while isConfirmable requires isConfigured
 * before checking device support.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClearAllNotificationAction extends BaseAction {
    /**
     * Type tag that toJson writes under "t".
     */
    public static final String KEY = "cno";
    /**
     * When allApps or anyKeyword is true, the matching list is ignored and passed on as null,
     * which means no filter.
     */
    public boolean allApps, anyKeyword;
    /**
     * Lists hold null rather than an empty value, which isConfigured relies on; packageNames and
     * appNames are serialised only as a pair.
     */
    public ArrayList<String> packageNames, appNames, keywords;
    /**
     * These choose which kinds of notification to clear; isConfigured rejects the case where both
     * are false.
     */
    public boolean clearable, persistent;

    public ClearAllNotificationAction() {
        allApps = true;
        packageNames = appNames = keywords = null;
        anyKeyword = clearable = true;
        persistent = false;
    }

    /**
     * Null or empty lists are normalised to null, so a single null check covers both cases.
     */
    public ClearAllNotificationAction(boolean allApps, ArrayList<String> packageNames,
                                      ArrayList<String> appNames, boolean anyKeyword,
                                      ArrayList<String> keywords, boolean clearable,
                                      boolean persistent) {
        super();
        this.allApps = allApps;
        this.packageNames = (packageNames == null || packageNames.size() == 0) ? null : packageNames;
        this.appNames = (appNames == null || appNames.size() == 0) ? null : appNames;
        this.anyKeyword = anyKeyword;
        this.keywords = (keywords == null || keywords.size() == 0) ? null : keywords;
        this.clearable = clearable;
        this.persistent = persistent;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String getLabel() {
        return "ClearAllNotification";
    }

    @Override
    public int getPriority() {
        return 2;
    }

    /**
     * The request is sent only on supported devices where notification access has been granted.
     * pns and kws stay null when their any-flag is set, so the service applies no filter. The
     * outcome is logged, and false is returned when the request fails or cannot be sent.
     */
    @Override
    public boolean isEnabled() {
        boolean ok = false;
        if (NotificationAccess.isSupportedDevice()) {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            ArrayList<String> pns = allApps ? null : packageNames;
            ArrayList<String> kws = anyKeyword ? null : keywords;
            if (NotificationAccess.isSupportedDevice()) {
                if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                    ok = NotyListenerSrvc.requestClearAllNotifications(app, false, pns, kws,
                            clearable, persistent);
                } else {
                    AppLog.logInfo(app, "clear all notys: noty access is not allowed!");
                }
            }
        }
        AppLog.logInfo((CoreApp) BaseApp.getInstance(), "clear noty: all"+(ok?"":", error"));
        return ok;
    }

    @Override
    public boolean isRunnable() {
        return NotificationAccess.isSupportedDevice();
    }

    @Override
    public boolean isConfirmable() {
        if (!isConfigured()) {
            return false;
        }
        return isRunnable();
    }

    @Override
    public boolean isSuppressed() {
        return true;
    }

    @Override
    public String getName() {
        return BaseApp.getInstance().getString(R.string.action_clear_all_notifications);
    }

    /**
     * Example: allApps false with no package names gives false, and so does clearable and
     * persistent both false, since nothing could match.
     */
    public boolean isConfigured() {
        if (!allApps && null == packageNames)
            return false;
        if (!anyKeyword && null == keywords)
            return false;
        if (!clearable && !persistent)
            return false;
        return true;
    }

    @Override
    public void onInit(PermissionSet p) {
        p.addPermission("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
    }

    /**
     * Null input gives a default action. Package and app names are read only when both "pns" and
     * "ans" are present, which keeps the two lists paired. Missing flags default to false, except
     * "icn", which defaults to true as in the default constructor. On a JSON error the exception
     * is reported and a default action is returned.
     */
    @Override
    public BaseAction parseJson(JSONObject jobj) {
        if (null == jobj)
            return new ClearAllNotificationAction();
        try {
            boolean aa = jobj.optBoolean("apns");
            ArrayList<String> pns = null, ans = null;
            if (jobj.has("pns") && jobj.has("ans")) {
                JSONArray jarr = jobj.getJSONArray("pns");
                int len = jarr.length();
                pns = new ArrayList<String>(len);
                for (int i = 0; i < len; i++)
                    pns.add(jarr.getString(i));
                jarr = jobj.getJSONArray("ans");
                len = jarr.length();
                ans = new ArrayList<String>(len);
                for (int i = 0; i < len; i++)
                    ans.add(jarr.getString(i));
            }
            boolean akws = jobj.optBoolean("akws");
            ArrayList<String> kws = null;
            if (jobj.has("kws")) {
                JSONArray jarr = jobj.getJSONArray("kws");
                int len = jarr.length();
                kws = new ArrayList<String>(len);
                for (int i = 0; i < len; i++)
                    kws.add(jarr.getString(i));
            }
            boolean icn = jobj.optBoolean("icn", true);
            boolean ipn = jobj.optBoolean("ipn", false);
            return new ClearAllNotificationAction(aa, pns, ans, akws, kws, icn, ipn);
        } catch (JSONException e) {
            BaseApp.reportException("parse clear noty action", e);
        }
        return new ClearAllNotificationAction();
    }

    /**
     * Writes the same keys that parseJson reads; the name lists are written only when both are
     * set, and null is returned if building the object fails.
     */
    @Override
    public JSONObject toJson() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("t", KEY);
            jobj.put("apns", allApps);
            if (null != packageNames && null != appNames) {
                jobj.put("pns", new JSONArray(packageNames));
                jobj.put("ans", new JSONArray(appNames));
            }
            jobj.put("akws", anyKeyword);
            if (null != keywords)
                jobj.put("kws", new JSONArray(keywords));
            jobj.put("icn", clearable);
            jobj.put("ipn", persistent);
            return jobj;
        } catch (JSONException e) {
            BaseApp.reportException("clear noty action", e);
        }
        return null;
    }

    @Override
    public BaseAction copy() {
        return null;
    }

    /**
     * Stores ruleId in type and reuses the TextActionViewHolder kept as the view's tag, creating
     * and attaching one only when the tag holds none, then binds this action with the profile.
     */
    @Override
    public void bindView(EditProfileWnd wnd, int ruleId, EditProfileWnd wnd2,
                         View vg, Profile2 p) {
        this.type = ruleId;
        Object obj = vg.getTag();
        if (!(obj instanceof TextActionViewHolder)) {
            obj = new TextActionViewHolder(wnd, wnd2, vg);
            vg.setTag(obj);
        }
        TextActionViewHolder vh = (TextActionViewHolder)obj;
        vh.bind(this, p);
    }

    /**
     * Example: with anyKeyword false, keywords set and allApps false, the result is the joined app
     * names followed by the joined keywords in brackets; with both any-flags set it is the
     * localized "any" string.
     */
    @Override
    public String getDescription() {
        String desc;
        Context ctx = (CoreApp) BaseApp.getInstance();
        if (!isConfigured()) {
            desc = ctx.getString(R.string.not_specified);
        } else {
            if (!this.anyKeyword) {
                String kwStr = TextFormatter.joinLimited(keywords);
                if (this.allApps) {
                    desc = kwStr;   // any apps
                } else {
                    desc = TextFormatter.joinLimited(appNames) + " ["+kwStr+"]";
                }
            } else {
                // any keyword
                if (this.allApps) {
                    desc = ctx.getString(R.string.any);
                } else {
                    desc = TextFormatter.joinLimited(appNames);
                }
            }
        }
        return desc;
    }

    /**
     * Each line ends with "$\n", and a null list is appended as the text null.
     */
    @Override
    public void appendLogDescription(BaseApp app, StringBuilder b) {
        b.append(getLabel()).append(", apps:").append(allApps?"any":packageNames);
        b.append("$\n");
        b.append("  keywords:").append(anyKeyword?"any":keywords).append("$\n");
        b.append("  clearable:").append(clearable).append(", persistent:").append(persistent);
        b.append("$\n");
    }

}
