package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuCompat;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

// ---------------------------
// AppBaseWnd — base Activity for the app's windows.
//
// Responsibilities:
// - Applies the app-wide theme on create
// - Replaces a generic app title with the display name
// - Exposes showAd() helper for subclasses
// ---------------------------
public abstract class AppBaseWnd extends blBaseGgFrgWnd {

    // ---------------------------
    // applyAppTitle — sets window title to the display name if the current title
    // is one of the app names (brief or long)
    //
    // Args:
    // - ctx: window to update
    // ---------------------------
    public static void applyAppTitle(blBaseGgFrgWnd ctx) {
        final CharSequence title = ctx.getTitle();
        // Casting a null instance is allowed in Java, so the null check below still guards every
        // call on app.
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        if (app != null) {
            if (title != null) {
                // Only a title equal to the brief (false) or long (true) app name is replaced. Any
                // other title a subclass set is kept.
                if (title.equals(app.getAppName(false)) ||
                        title.equals(app.getAppName(true))) {
                    ctx.setTitle(app.getDisplayName());
                }
            }
        }
    }

    // ---------------------------
    // SetSupportActionBar — sets up the toolbar through the three-argument variant
    // and enables the action bar option
    //
    // Args:
    // - toolbarId: R.id of the toolbar view
    // ---------------------------
    @Override
    public final void SetSupportActionBar(int toolbarId) {
        // The action bar exists only after this call, so getSupportActionBar is read afterwards.
        SetSupportActionBar(toolbarId, false, 0);
        ActionBar bar = getSupportActionBar();
        // Null when the window has no support action bar. In that case nothing more is changed.
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // ---------------------------
    // finish — simple override delegating to super
    // ---------------------------
    @Override
    public void finish() {
        super.finish();
    }

    // ---------------------------
    // onActivityResultFragments — checks for addon package installation after
    // returning from an addon settings request
    //
    // Args:
    // - requestCode: request identifier
    // - resultCode: result code (unused here)
    // - data: optional result intent (unused here)
    // ---------------------------
    @Override
    public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
        // Request codes 1003, 1004 and 1005 each map to one addon package. Any other code is
        // ignored. A package still missing after the request returns shows the install-failed
        // dialog. resultCode is not consulted.
        if (requestCode == 1003) {
            // Check if SysSettings addon is installed
            if (!DeviceUtils.isPackageInstalled(
                    "com.lorsaza.gphone.aprofile.addon.SysSettings")) {
                PrefWnd.showInstallFailedDialog(this, "SysSettings" + " - aProfiles AddOn");
            }
        } else if (requestCode == 1004) {
            // Check if WiFiSettings addon is installed
            if (!DeviceUtils.isPackageInstalled(
                    "com.lorsaza.gphone.aprofile.addon.WiFiSettings")) {
                PrefWnd.showInstallFailedDialog(this, "WiFiSettings" + " - aProfiles AddOn");
            }
        } else if (requestCode == 1005) {
            // Check if BtSettings addon is installed
            if (!DeviceUtils.isPackageInstalled(
                    "com.lorsaza.gphone.aprofile.addon.BtSettings")) {
                PrefWnd.showInstallFailedDialog(this, "BtSettings" + " - aProfiles AddOn");
            }
        }
    }

    // ---------------------------
    // onCreate — applies base theme and status bar color, then tracks the window
    //
    // Args:
    // - savedInstanceState: saved state from previous instance (if any)
    // ---------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that views created during creation pick
        // it up.
        setTheme(FragmentHelper.getThemeResId(this));

        // Probe the status bar color; any throwable is ignored
        final Window window = getWindow();
        if (window != null) {
            try {
                window.getStatusBarColor();
            } catch (Throwable x) {
            }
        }

        final int statusBarColor = StatusBarColors.getStatusBarColor(this);
        // A color of 0 skips the call and leaves the status bar as the theme draws it.
        if (statusBarColor != 0) {
            SystemBars.setStatusBarColor(this, statusBarColor);
        }

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate with the subclass's getAdUnitId value, so the tracked window
        // is already created.
        AnalyticsTracker.track(this, getAdUnitId());
    }

    // ---------------------------
    // onCreateOptionsMenu — calls super, then applies MenuCompat setup to the menu;
    // returns result from super
    //
    // Args:
    // - menu: the menu being created
    // ---------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final boolean ok = super.onCreateOptionsMenu(menu);
        // Applied after super so that it sees the items super added. The return value is still the
        // one super gave.
        MenuCompat.setGroupDividerEnabled(menu, true);
        return ok;
    }

    // ---------------------------
    // onDestroy — delegates to super
    // ---------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ---------------------------
    // onPause — calls ActivityCompat helper, then delegates to super
    // ---------------------------
    @Override
    public void onPause() {
        // The helper must run before super.onPause.
        ActivityCompat.startPostponedEnterTransition(this);
        super.onPause();
    }

    // ---------------------------
    // onResumeFragments — ensures window title is set to app name if appropriate
    // ---------------------------
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Re-applied on every resume, so a title that was set back to an app name is replaced
        // again.
        applyAppTitle(this);
    }

    // ---------------------------
    // onStart — delegates to super
    // ---------------------------
    @Override
    public void onStart() {
        super.onStart();
    }

    // ---------------------------
    // onStop — delegates to super
    // ---------------------------
    @Override
    public void onStop() {
        super.onStop();
    }

    // ---------------------------
    // getAdUnitId — subclasses return the id passed to the tracker on create
    //
    // Returns:
    // - String: id
    // ---------------------------
    public abstract String getAdUnitId();

    // ---------------------------
    // showAd — delegates to AdVisibilityController to update ad containers for this window
    //
    // Args:
    // - adUnitId: the id of the ad unit to show
    // ---------------------------
    public final void showAd(String adUnitId) {
        final AdVisibilityController adManager = (AdVisibilityController) GetAdManager();
        // GetAdManager may return null. In that case no ad container is touched.
        if (adManager != null) {
            adManager.updateAdContainers(this, adUnitId);
        }
    }
}
