/*
 * Turns a ResolveInfo for an activity into a list entry. The entry holds the owning app's label,
 * the activity's own label and icon, and an Intent that either builds a shortcut for the activity
 * or launches it. fromResolveInfo accepts only enabled, exported activities. It returns null for
 * any activity it can't represent, including when loading the label or icon throws. The
 * constructor just stores its five arguments in final fields.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

public final class ShortcutCandidate {
    public final Drawable icon;
    public final Intent intent;
    /**
     * label is the owning app's label from PackageUtils. name is the activity's own label loaded
     * from the ResolveInfo.
     */
    public final CharSequence label;
    public final CharSequence name;
    public final String packageName;

    public ShortcutCandidate(final String packageName,
                             final CharSequence label,
                             final CharSequence name,
                             final Drawable icon,
                             final Intent intent) {
        this.packageName = packageName;
        this.label = label;
        this.name = name;
        this.icon = icon;
        this.intent = intent;
    }

    public static ShortcutCandidate fromResolveInfo(final FragmentActivity fragmentActivity,
                                                    final ResolveInfo resolveInfo,
                                                    final boolean createShortcut) {
        final ActivityInfo activityInfo = resolveInfo.activityInfo;
        boolean available;
        // Disabled or non-exported activities are rejected at once, returning null before
        // PackageManager is used.
        if (activityInfo.enabled && activityInfo.exported) {
            available = true;
        } else {
            available = false;
        }
        if (available) {
            final IntentFilter filter = resolveInfo.filter;
            try {
                final PackageManager packageManager = fragmentActivity.getApplicationContext().getPackageManager();
                final CharSequence loadLabel = resolveInfo.loadLabel(packageManager);
                final Drawable loadIcon = resolveInfo.loadIcon(packageManager);
                final String packageName = resolveInfo.activityInfo.packageName;
                final ComponentName componentName = new ComponentName(packageName, resolveInfo.activityInfo.name);
                Intent intent;
                // When createShortcut is true, the result is an explicit CREATE_SHORTCUT intent
                // with the DEFAULT category, aimed at the activity itself. The filter is not
                // checked in this branch.
                if (createShortcut) {
                    intent = new Intent("android.intent.action.CREATE_SHORTCUT");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setComponent(componentName);
                } else {
                    // In the other branch the filter must declare exactly one action and one
                    // category, and these become the target intent's. For example, a filter with
                    // MAIN and the two categories LAUNCHER and DEFAULT gives null.
                    if (filter == null || filter.countActions() != 1 || filter.countCategories() != 1) {
                        return null;
                    }
                    final Intent targetIntent = new Intent(resolveInfo.filter.getAction(0));
                    targetIntent.addCategory(resolveInfo.filter.getCategory(0));
                    targetIntent.setComponent(componentName);
                    // The VIEW intent has no component of its own. It carries the target intent,
                    // the activity label and the ResolveInfo as extras under the legacy shortcut
                    // keys.
                    intent = new Intent("android.intent.action.VIEW");
                    intent.putExtra("android.intent.extra.shortcut.INTENT", targetIntent);
                    intent.putExtra("android.intent.extra.shortcut.NAME", loadLabel);
                    intent.putExtra("resolve_info", resolveInfo);
                }
                return new ShortcutCandidate(packageName, PackageUtils.getAppLabel(fragmentActivity, packageName), loadLabel, loadIcon, intent);
            } catch (final Throwable t) {
                return null;
            }
        }
        return null;
    }
}
