/*
 * Static one-line wrappers around ShortcutInfo.Builder setters, plus the EditorInfo content MIME
 * type field and a ShortcutManager class lookup. Each method makes a single platform call. Setters
 * whose platform result is passed through return the builder for chaining; the rest return
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.PersistableBundle;
import android.view.inputmethod.EditorInfo;

public final class ShortcutHelper {
    public static void clearDisabledMessage(ShortcutInfo.Builder builder) {
        // Passing null clears any disabled message set earlier on this builder.
        builder.setDisabledMessage(null);
    }

    public static ShortcutInfo.Builder setShortLabel(ShortcutInfo.Builder builder, CharSequence label) {
        return builder.setShortLabel(label);
    }

    public static void resetRank(ShortcutInfo.Builder builder) {
        // Rank 0 places the shortcut first among its launcher's ranked shortcuts.
        builder.setRank(0);
    }

    public static ShortcutInfo.Builder setIntents(ShortcutInfo.Builder builder, Intent[] intents) {
        return builder.setIntents(intents);
    }

    public static ShortcutInfo buildShortcut(ShortcutInfo.Builder builder) {
        return builder.build();
    }

    public static ShortcutInfo.Builder newBuilder(Context context, String shortcutId) {
        return new ShortcutInfo.Builder(context, shortcutId);
    }

    public static void setMimeTypes(EditorInfo editorInfo, String[] strArray) {
        // The array is assigned by reference, so later changes to strArray show through
        // editorInfo.
        editorInfo.contentMimeTypes = strArray;
    }

    public static void clearLongLabel(ShortcutInfo.Builder builder) {
        builder.setLongLabel(null);
    }

    public static void setExtras(ShortcutInfo.Builder builder, PersistableBundle extras) {
        builder.setExtras(extras);
    }

    public static Class shortcutManagerClass() {
        return ShortcutManager.class;
    }

    public static void setIcon(ShortcutInfo.Builder builder, Icon icon) {
        builder.setIcon(icon);
    }

    public static void doNothing() {
    }
}
