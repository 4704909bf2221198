/*
 * Converts an app shortcut (intent, label, optional icon, package and class) to and from a compact
 * JSON object. The keys are n (name), i (Base64 PNG icon), a (action), u (intent URI), p (package)
 * and c (class). toJson writes what fromJson reads, so a stored shortcut rebuilds an equal intent.
 * Failures are reported through BaseApp.reportException, and the method returns null rather than
 * throwing.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppShortcut {
    public final Intent intent;
    public final String name;
    public final Bitmap icon;
    public final String packageName;
    public final String className;

    /**
     * Builds the string "unnamed.AppShortcut.iri" from the class name, so the key follows the
     * class if it is renamed.
     */
    public static final String EXTRA_KEY = AppShortcut.class.getName() + ".iri";

    public AppShortcut(Intent intent, String name, Bitmap icon, String packageName,
                       String className) {
        this.intent = intent;
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
        this.className = className;
    }

    @Override
    public final String toString() {
        // Renders as name(className), for example "Notes(NoteActivity)".
        return StringUtils.appendAndBuild(new StringBuilder().append(name)
                .append("("), className, ")");
    }

    public static AppShortcut fromJson(JSONObject shortcut) {
        Bitmap appIcon = null;
        String name;
        String icon;
        try {
            // The name is required, so getString throws when it is missing. The icon uses
            // optString, which gives "" when absent, so a shortcut without an icon still parses.
            name = shortcut.getString("n");
            icon = shortcut.optString("i");
        } catch (JSONException e) {
            BaseApp.reportException("CreateFromJson", e);
            return null;
        }

        // A bad icon is not fatal. It is reported, and the shortcut is still built with a null
        // icon.
        if (!TextUtils.isEmpty(icon)) {
            try {
                byte[] bkIcon = Base64Utils.decode(icon);
                appIcon = BitmapFactory.decodeByteArray(bkIcon, 0, bkIcon.length);
            } catch (Exception e) {
                BaseApp.reportException("failed to get bitmap from Json, key=i", e);
            }
        }

        String action;
        String iri;
        String pkg;
        String cls;
        try {
            // The action is optional, but the URI, package and class are required. If any of these
            // three is missing, the whole parse fails and returns null.
            action = shortcut.optString("a");
            iri = shortcut.getString("u");
            pkg = shortcut.getString("p");
            cls = shortcut.getString("c");
        } catch (JSONException e) {
            BaseApp.reportException("CreateFromJson", e);
            return null;
        }

        // getString accepts present-but-empty values, so each required field is checked again here
        // and an empty one rejects the shortcut.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (TextUtils.isEmpty(iri)) {
            return null;
        }
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        if (TextUtils.isEmpty(cls)) {
            return null;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(iri, 0);
            // The stored action is only a fallback. It is applied only when the parsed URI carries
            // no action of its own, so an action inside the URI wins.
            if (TextUtils.isEmpty(intent.getAction()) && !TextUtils.isEmpty(action))
                intent.setAction(action);
        } catch (URISyntaxException t) {
            BaseApp.reportException("uri=" + iri, t);
            return null;
        }

        return new AppShortcut(intent, name, appIcon, pkg, cls);
    }

    public final JSONObject toJson() {
        String name = this.name;
        JSONObject shortcut;
        try {
            shortcut = new JSONObject();
            shortcut.put("n", name);

            if (null != icon) {
                String bi = null;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect and the icon
                    // survives the round trip unchanged.
                    icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    bi = Base64Utils.encode(baos.toByteArray());
                } catch (Exception e) {
                    BaseApp.reportException("failed to put bitmap to Json, key=i", e);
                }

                try {
                    // If compression failed, bi is still null. JSONObject.put with a null value
                    // removes the key, so fromJson later sees no icon.
                    shortcut.put("i", bi);
                } catch (JSONException e) {
                }
            }

            // A null action also drops the "a" key, and fromJson then reads it back as "".
            shortcut.put("a", intent.getAction());
            // toUri(0) produces the same URI form that parseUri(iri, 0) in fromJson expects.
            shortcut.put("u", intent.toUri(0));
            shortcut.put("p", packageName);
            shortcut.put("c", className);
        } catch (JSONException e) {
            BaseApp.reportException("name=" + name, e);
            return null;
        }
        return shortcut;
    }
}
