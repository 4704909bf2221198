/*
 * Turns a launcher shortcut made by AddProfileShortcutWnd back into a profile run and then closes,
 * while isShortcutFor lets other code recognise such shortcuts. Both read the same two extras: a
 * type, where only 1 means a profile shortcut, and the profile id.
 */
package com.lorsaza.gphone.ap.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import unnamed.ActionLog;
import unnamed.AppShortcut;
import unnamed.AppLog;
import unnamed.NativeAdHolder;
import unnamed.ProfileManager;
import unnamed.RunProfileQuestionDlgFrg;
import unnamed.StringUtils;
import unnamed.ThemedActivity;

public final class OpenShortcutWnd extends ThemedActivity {
    /**
     * Extra keys are derived from this class's name, so the code that creates the shortcut and the
     * code that reads it agree as long as both use these constants.
     */
    public static final String EXTRA_PROFILE_ID = StringUtils.appendSuffix(OpenShortcutWnd.class.getName(), ".pid");
    public static final String EXTRA_TYPE = StringUtils.appendSuffix(OpenShortcutWnd.class.getName(), ".t");

    public static boolean isShortcutFor(CoreApp app, AppShortcut shortcut, long profileId) {
        ComponentName cn = shortcut.intent.getComponent();
        // Matches only intents whose component is this exact class in the app's own package, with
        // type 1 and an equal profile id; a missing extra reads as 0.
        if (null != cn
                && cn.getPackageName().equals(app.getPackageName())
                && cn.getClassName().equals(OpenShortcutWnd.class.getName())) {
            Intent intent = shortcut.intent;
            int type = intent.getIntExtra(OpenShortcutWnd.EXTRA_TYPE, 0);
            if (type == 1) {
                if (intent.getLongExtra(OpenShortcutWnd.EXTRA_PROFILE_ID, 0) == profileId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final NativeAdHolder CreateAdManager() {
        return null;
    }

    @Override
    public final String getAdUnitId() {
        return "/OpenShortcut";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a disposable activity to open profile
        FrameLayout p = new FrameLayout(this);
        setContentView(p);
        int type = getIntent().getIntExtra(OpenShortcutWnd.EXTRA_TYPE, 0);
        if (type == 1) {
            long profileId = getIntent().getLongExtra(OpenShortcutWnd.EXTRA_PROFILE_ID, 0);
            // Id 0 is what getLongExtra returns when the extra is absent, so it is handled like a
            // profile that no longer exists.
            if (profileId != 0
                    && ProfileManager.SingletonHolder.INSTANCE.indexOfProfile(profileId) >= 0) {
                SharedPreferences dpm = PreferenceManager.getDefaultSharedPreferences(this);
                // The enable_rule preference chooses between running the profile at once and the
                // run-and-notify path.
                boolean topRule = dpm.getBoolean("enable_rule", false);
                if (topRule) {
                    RunProfileQuestionDlgFrg.executeNow(this, profileId);
                } else {
                    RunProfileQuestionDlgFrg.executeAndNotify(this, profileId, true);
                }
                finish();
                return;
            } else {
                AppLog.logInfo(this, "failed to launch profile shortcut, profile #" + profileId + " does not exist");
                ActionLog.logWithResId(this, R.string.log_launch_profile_shortcut_err, profileId);
            }
        }
        // Reached for unknown types and for missing profiles, so every path ends the activity
        // without showing anything.
        finish();
    }
}
