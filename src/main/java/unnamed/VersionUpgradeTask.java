/*
 * Task listener that, on start, compares the installed version code with the one last stored in
 * the _Analytics store. When they differ, it stores the new code, records the install time and
 * asks the guard to close if active.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Build;

public final class VersionUpgradeTask extends TaskRunner.SimpleTaskListener {
    public final ActivityGuard upgradeHost;

    public VersionUpgradeTask(ActivityGuard upgradeHost) {
        this.upgradeHost = upgradeHost;
    }

    @Override
    public final void onStart() {
        BaseApp app = BaseApp.getInstance();
        ActivityGuard host = this.upgradeHost;
        // Throws NullPointerException right away if upgradeHost is null.
        host.getClass();
        PackageInfo packageInfo = PackageUtils2.getPackageInfo2(app, app.getPackageName());
        // Uses getLongVersionCode on API 28 and later, the int versionCode before that, and 0 when
        // package info is missing.
        long longVersionCode = (packageInfo != null ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode : 0);
        PrefixedStore fetchStore = RemoteConfigHolder.AnalyticsInstance.instance.getStore("_Analytics");
        long j = fetchStore.getLong("lvc2");
        // lvc2 holds the long code, and a stored 0 means it was never written, so the int under
        // lvc is used. E.g. lvc2 0, lvc 41 and installed 42 differ and trigger the update.
        long j2 = (j == 0 ? fetchStore.getInt("lvc") : j);
        // With no stored code and no package info both sides are 0, so nothing runs.
        if (j2 != longVersionCode) {
            PrefixedStore.Editor addPrefix = fetchStore.new Editor();
            addPrefix.putLong(longVersionCode, "lvc2");
            // The int key is dropped once the long key is written, so later runs read lvc2 alone.
            addPrefix.remove("lvc");
            addPrefix.commit(true);
            InstallTimeUtils.recordInstallTime(app);
            host.closeIfActive(app);
        }
    }
}
