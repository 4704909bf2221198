package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

public final class NfcHelper {
    public static Method enableMethod;
    public static Method disableMethod;
    /**
     * Set on the first pass through the lookup block so the reflective lookups never run twice.
     */
    public static boolean nfcMethodsInitialized;

    /**
     * Returns the boolean from the reflected enable or disable call. It returns false when NFC is
     * unsupported, the needed method was not found, or the call throws.
     */
    public static boolean setNfcEnabled(boolean b) {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        if (!isNfcSupported()) {
            AppLog.logInfo(app, "toggle nfc: system not support");
            return false;
        }

        if (!nfcMethodsInitialized) {
            // The flag is set before the lookups, so a method that is not found stays null for the
            // rest of the process.
            nfcMethodsInitialized = true;

            // the disable method is only looked up when the enable method exists
            lookup:
            {
                try {
                    enableMethod = NfcAdapter.class.getMethod("enable");
                    enableMethod.setAccessible(true);
                } catch (Exception e) {
                    BaseApp.reportException("NfcAdapter.enable()", e);
                    enableMethod = null;
                    // Leaving the labelled block skips the disable lookup, so a missing enable
                    // method also leaves disableMethod null.
                    break lookup;
                }

                try {
                    disableMethod = NfcAdapter.class.getMethod("disable");
                    disableMethod.setAccessible(true);
                } catch (Exception e) {
                    BaseApp.reportException("NfcAdapter.disable()", e);
                    disableMethod = null;
                }
            }
        }

        // isNfcSupported, passed above, only caches true after getNfcAdapter found both the
        // service and a default adapter.
        final NfcManager manager = (NfcManager) app.getSystemService(Context.NFC_SERVICE);
        final NfcAdapter adapter = manager.getDefaultAdapter();

        if (b) {
            if (enableMethod != null) {
                try {
                    return (boolean) enableMethod.invoke(adapter);
                } catch (Exception e) {
                    BaseApp.reportException("enable NFC option", e);
                }
            }
        } else {
            if (disableMethod != null) {
                try {
                    return (boolean) disableMethod.invoke(adapter);
                } catch (Exception e) {
                    BaseApp.reportException("disable NFC option", e);
                }
            }
        }
        return false;
    }

    /**
     * Returns null when either the NFC system service or its default adapter is absent.
     */
    public static NfcAdapter getNfcAdapter() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final NfcManager manager = (NfcManager) app.getSystemService(Context.NFC_SERVICE);
        if (manager == null) {
            return null;
        }
        final NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        return adapter;
    }

    /**
     * Determines whether device support NFC feature.
     */
    public static boolean isNfcSupported() {
        // The class lock makes concurrent first calls compute the value one at a time. The first
        // result, true only with both the NFC feature and an adapter, is cached for the process.
        synchronized (NfcHelper.class) {
            if (nfcSupported == null) {
                final CoreApp app = (CoreApp) BaseApp.getInstance();
                final PackageManager mgr = app.getPackageManager();
                return nfcSupported =
                        mgr.hasSystemFeature(PackageManager.FEATURE_NFC) && getNfcAdapter() != null;
            }
            return nfcSupported;
        }
    }

    /**
     * Null until isNfcSupported first runs, then fixed for the process.
     */
    public static Boolean nfcSupported;

    /**
     * Tries the tag as NDEF first and falls back to NdefFormatable for unformatted tags. It
     * returns true only after a successful write or format. log controls most failure reporting,
     * but the read-only message is logged either way.
     */
    public static boolean writeNfcTag(FragmentActivity ctx, Tag tag, NdefMessage msgNdef, boolean log) {
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            try {
                try {
                    ndef.connect();
                } catch (IOException e) {
                    if (log) {
                        BaseApp.reportException("write nfc tag: connect", e);
                    }
                    return false;
                }
                if (!ndef.isWritable()) {
                    AppLog.logInfo(ctx, "write nfc tag: readonly tag");
                    return false;
                }
                // The check uses the serialized message size; for example, a 120-byte message on a
                // tag with a 100-byte maximum returns false without writing.
                final int required = msgNdef.toByteArray().length;
                if (ndef.getMaxSize() < required) {
                    if (log) {
                        AppLog.logInfo(ctx, "write nfc tag: not enough space, max size is " +
                                ndef.getMaxSize() + ", need " + required);
                    }
                    return false;
                }
                try {
                    ndef.writeNdefMessage(msgNdef);
                    return true;
                } catch (TagLostException e) {
                    if (log) {
                        AppLog.logError(ctx, "write nfc tag: tag lost", e);
                    }
                } catch (IOException | FormatException e) {
                    if (log) {
                        BaseApp.reportException("write nfc tag: write msgNdef", e);
                    }
                }
                return false;
            } finally {
                // Runs on every return path after the connect attempt, including the early returns
                // for a read-only or full tag.
                try { ndef.close(); } catch (IOException ignored) {}
            }
        } else {
            NdefFormatable format = NdefFormatable.get(tag);
            if (format != null) {
                try {
                    format.connect();
                    // Formatting writes msgNdef in the same step, so no separate write is needed.
                    format.format(msgNdef);
                    return true;
                } catch (TagLostException e) {
                    if (log) {
                        AppLog.logError(ctx, "write nfc tag: tag lost", e);
                    }
                } catch (IOException | FormatException e) {
                    if (log) {
                        BaseApp.reportException("write nfc tag: write msgNdef", e);
                    }
                } finally {
                    try { format.close(); } catch (IOException ignored) {}
                }
            } else {
                if (log) {
                    AppLog.logInfo(ctx, "write nfc tag: no ndef");
                }
            }
            return false;
        }
    }

    public static final class NfcTag {

        /**
         * name is either the alias taken from the URI or, when there is none, the id.
         */
        public final String id, uri, mime, name;

        public NfcTag(String id, String uri, String mime) {
            this.id = id;
            this.uri = uri;
            this.mime = mime;
            final Uri u = uri == null ? null : Uri.parse(uri);
            String aliasName = null;
            if (u != null) {
                if ("aprofiles".equals(u.getScheme()) &&
                        "tag".equals(u.getAuthority())) {
                    String path = u.getLastPathSegment();
                    try {
                        if (path != null) {
                            path = URLDecoder.decode(path, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                    }
                    if (!TextUtils.isEmpty(path)) {
                        aliasName = path;
                    }
                }
            }

            name = aliasName == null ? id : aliasName;
        }

        /**
         * Keys within the last-tag store: tag id, URI, MIME type and the list of rule ids.
         */
        static final String KEY_ID = "i", KEY_URI = "u", KEY_MIME = "m",
                KEY_RULES = "r";

        /**
         * With verifyCfg, rule ids not found among the registry's profile ids are removed, and a
         * null id array removes them all. For example, stored [3, 7] with valid ids [7, 9] keeps
         * [7] and writes it back. If nothing is left, the whole store is cleared and null is
         * returned.
         */
        public static NfcTag loadLastTag(boolean verifyCfg) {
            final JsonPrefs prefs = getPrefs();
            final String id = prefs.getString(KEY_ID, null);
            if (TextUtils.isEmpty(id)) {
                // no last nfc tag
                return null;
            }

            final ArrayList<Long> ruleIds;
            if (verifyCfg) {
                ruleIds = new ArrayList<>();
                prefs.readLongList(KEY_RULES, ruleIds);
                // A tag saved without any rules is treated as absent and wiped.
                if (ruleIds.size() <= 0) {
                    // no rule for this tag
                    clearLastTag();
                    return null;
                }
                boolean ruleChanged = false;
                final Long[] validProfileIds = RuleManager.ProfileRegistryHolder.INSTANCE.getProfileIds();
                if (validProfileIds == null) {
                    ruleIds.clear();
                    ruleChanged = true;
                } else {
                    final Iterator<Long> it = ruleIds.iterator();
                    while (it.hasNext()) {
                        if (!DeviceUtils.containsElement(validProfileIds, it.next())) {
                            it.remove();
                            ruleChanged = true;
                        }
                    }
                }
                if (ruleChanged) {
                    if (ruleIds.size() == 0) {
                        // no rule for this tag
                        clearLastTag();
                        return null;
                    }
                    // remove invalid rule which maybe deleted
                    final JsonPrefs.Editor e = prefs.new Editor();
                    e.putList(KEY_RULES, ruleIds);
                    e.apply();
                }
            }

            // URI and MIME may be missing; NfcTag then falls back to the id for its name.
            final String uri = prefs.getString(KEY_URI, null);
            final String mime = prefs.getString(KEY_MIME, null);

            return new NfcTag(id, uri, mime);
        }

        /**
         * For a non-zero ruleId on the same tag, ruleId is appended to the stored list with no
         * duplicate check, so saving 5 twice gives [.., 5, 5]. For a different tag, the id, URI
         * and MIME are replaced and the list becomes [ruleId]. A ruleId of 0 only rewrites the tag
         * fields and leaves the stored rule list untouched.
         */
        public static void saveLastTag(long ruleId, String id, String uri, String mime) {
            final JsonPrefs prefs = getPrefs();
            final JsonPrefs.Editor e = prefs.new Editor();

            final String lastId = prefs.getString(KEY_ID, null);
            final String lastUri = prefs.getString(KEY_URI, null);
            final String lastMime = prefs.getString(KEY_MIME, null);

            // The tag counts as the same only when id, URI and MIME all match, with null equal to
            // null.
            final boolean tagDiff = !(TextFormatter.equalsNullable(id, lastId) &&
                    TextFormatter.equalsNullable(uri, lastUri) &&
                    TextFormatter.equalsNullable(mime, lastMime));

            if (ruleId != 0) {
                // add rule for current tag
                final ArrayList<Long> ruleIds;
                if (tagDiff) {
                    e.putObject(id, KEY_ID);
                    e.putObject(uri, KEY_URI);
                    e.putObject(mime, KEY_MIME);
                    ruleIds = new ArrayList<>();
                } else {
                    ruleIds = new ArrayList<>();
                    prefs.readLongList(KEY_RULES, ruleIds);
                }
                ruleIds.add(ruleId);
                e.putList(KEY_RULES, ruleIds);
            } else {
                // no rule, just update tag info
                e.putObject(id, KEY_ID);
                e.putObject(uri, KEY_URI);
                e.putObject(mime, KEY_MIME);
            }

            // All puts are applied together, so the tag fields and the rule list land in one edit.
            e.apply();
        }

        /**
         * Returns true only when the store held entries and they were removed.
         */
        public static boolean clearLastTag() {
            final JsonPrefs prefs = getPrefs();
            if (prefs.size() > 0) {
                final JsonPrefs.Editor e = prefs.new Editor();
                e.clear();
                e.apply();
                return true;
            }
            return false;
        }

        public static JsonPrefs getPrefs() {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            // The store comes from CacheRegistry under a fixed type and name, so every call here
            // shares one instance's data.
            return CacheRegistry.getOrCreate(app, "jpref", "last_nfc");
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof NfcTag)) {
                return false;
            }
            if (!name.equals(id)) {
                return TextFormatter.equalsNullable(name, ((NfcTag) o).name);
            }
            if (!TextUtils.isEmpty(uri) || !TextUtils.isEmpty(mime)) {
                return TextFormatter.equalsNullable(uri, ((NfcTag) o).uri) &&
                        TextFormatter.equalsNullable(mime, ((NfcTag) o).mime);
            }
            return TextFormatter.equalsNullable(id, ((NfcTag) o).id);
        }

        @Override
        public final String toString() {
            return "[id:" + id + ", uri:" + uri + ", mime:" + mime + "]";
        }

        /**
         * Produces "#id", "#id(uri)", "#id(mime)" or "#id(uri,mime)", depending on which of URI
         * and MIME are non-null.
         */
        public final String toDescription() {
            if (uri == null && mime == null) {
                return "#" + id;
            } else if (uri != null && mime == null) {
                return "#" + id + "(" + uri + ")";
            } else if (uri == null && mime != null) {
                return "#" + id + "(" + mime + ")";
            } else {
                return "#" + id + "(" + uri + "," +
                        mime + ")";
            }
        }
    }
}
