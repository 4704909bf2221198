/*
 * Profile action that describes an Android Intent field by field, builds it, and either starts an
 * activity or sends a broadcast when it runs. parseJson fills the public fields, and toJson writes
 * them back under the same short keys, so the two must change together. buildIntent turns the
 * fields into an Intent and is used by isEnabled, which launches it and logs the outcome.
 * appendLogDescription and the nested TargetTypes and Extra helpers format the same data for logs,
 * and onInit requests the runtime permissions that certain actions need.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.collection.ScatterSetKt;

import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送广播/启动Activity
 */
public final class SendIntentAction extends BaseAction {

    /**
     * Display name; an empty name fails isConfirmable, and getDescription then shows the
     * not-specified text.
     */
    public String name = "";
    /**
     * Intent action string, where empty means none is set; onInit also switches on it to choose
     * permissions.
     */
    public String action = "";
    /**
     * Data URI text parsed with Uri.parse; when mimeType is also set, the two are applied
     * together.
     */
    public String data = "";
    public String mimeType = "";
    /**
     * Categories are held in a mutable set view, so duplicates collapse; each one is added to the
     * intent and saved under "cg".
     */
    public Set<String> categories = ScatterSetKt.<String>mutableScatterSetOf().asMutableSet();
    /**
     * Raw Intent flag bits; zero leaves the intent's flags untouched.
     */
    public int flags;
    /**
     * Holds Extra objects, each cast back to Extra when read; only type codes 1 to 6 (string, int,
     * long, float, double, bool) can be put on an intent.
     */
    public ArrayList extras = new ArrayList();
    // 1: activity, 2: receiver
    public int targetType = 1;
    /**
     * With both packageName and className set, the intent gets an explicit component; packageName
     * alone only limits resolution to that package.
     */
    public String packageName = "";
    /**
     * Shown in parentheses after the package in the log description; buildIntent does not use it.
     */
    public String label = "";
    public String className = "";

    @Override
    public String getLabel() {
        return "SendIntent";
    }

    @Override
    public String getName() {
        return BaseApp.getInstance().getString(R.string.action_send_intent);
    }

    @Override
    public String getKey() {
        return "sdi";
    }

    @Override
    public boolean isSuppressed() {
        return true;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public boolean isRunnable() {
        return true;
    }

    @Override
    public void onInit(PermissionSet set) {
        // Only the call and image or video capture actions add a permission; any other action,
        // including an empty one, adds none.
        switch (action) {
            case Intent.ACTION_CALL:
                set.addPermission(Manifest.permission.CALL_PHONE);
                break;
            case MediaStore.ACTION_IMAGE_CAPTURE:
            case MediaStore.ACTION_VIDEO_CAPTURE:
                set.addPermission(Manifest.permission.CAMERA);
                break;
        }
    }

    /**
     * Builds a fresh Intent from the fields on each call, treating empty strings as unset. It
     * throws IllegalArgumentException for an unknown extra type or for a class name without a
     * package, and NumberFormatException when a numeric extra's text does not parse.
     */
    public Intent buildIntent() {
        Intent intent = new Intent();
        if (action.length() > 0) {
            intent.setAction(action);
        }
        // setData and setType each clear the other, so when both are present setDataAndType is the
        // only way to keep both.
        if (data.length() > 0) {
            Uri uri = Uri.parse(data);
            if (mimeType.length() > 0) {
                intent.setDataAndType(uri, mimeType);
            } else {
                intent.setData(uri);
            }
        } else if (mimeType.length() > 0) {
            intent.setType(mimeType);
        }

        for (Object extraOb : extras) {
            Extra extra = (Extra)extraOb;
            String v = extra.value;
            // Type codes pick the putExtra overload; for example, type 2 with the value "42"
            // stores the int 42, while "4x" throws NumberFormatException.
            switch (extra.type) {
                case 1:
                    intent.putExtra(extra.key, v);
                    break;
                case 2:
                    intent.putExtra(extra.key, Integer.parseInt(v));
                    break;
                case 3:
                    intent.putExtra(extra.key, Long.parseLong(v));
                    break;
                case 4:
                    intent.putExtra(extra.key, Float.parseFloat(v));
                    break;
                case 5:
                    intent.putExtra(extra.key, Double.parseDouble(v));
                    break;
                case 6:
                    // parseBoolean never throws: any text other than "true", in any case, stores
                    // false.
                    intent.putExtra(extra.key, Boolean.parseBoolean(v));
                    break;
                // Only codes outside 1 to 6 reach this branch, so the name is always unknown(n);
                // for example, type 9 gives "unknown value type: unknown(9)".
                default: {
                    String typeName;
                    switch (extra.type) {
                        case 1:
                            typeName = "string";
                            break;
                        case 2:
                            typeName = "int";
                            break;
                        case 3:
                            typeName = "long";
                            break;
                        case 4:
                            typeName = "float";
                            break;
                        case 5:
                            typeName = "double";
                            break;
                        case 6:
                            typeName = "bool";
                            break;
                        default:
                            typeName = "unknown(" + extra.type + ")";
                            break;
                    }
                    throw new IllegalArgumentException("unknown value type: " + typeName);
                }
            }
        }

        for (String category : categories) {
            intent.addCategory(category);
        }

        // setFlags replaces rather than adds, so these bits become the intent's only flags at this
        // point.
        if (flags != 0) {
            intent.setFlags(flags);
        }
        if (packageName.length() > 0) {
            if (className.length() > 0) {
                intent.setClassName(packageName, className);
            } else {
                intent.setPackage(packageName);
            }
        } else if (className.length() > 0) {
            // A class name cannot form a component without a package, so this combination throws.
            throw new IllegalArgumentException("package name should be specified when the class name is set");
        }
        return intent;
    }

    @Override
    public boolean isConfirmable() {
        // Requires a name, a package whenever a class is given, and at least one of action, data
        // or package; a name with only a mime type fails, and a name with only a package passes.
        if (name.isEmpty()) {
            return false;
        }
        if (!className.isEmpty()) {
            if (packageName.isEmpty()) {
                return false;
            }
        }
        if (action.isEmpty() && data.isEmpty()) {
            if (packageName.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled() {
        // Builds the intent and launches it for the current target type, returning whether that
        // worked. Any throwable from building, resolving or launching is caught and becomes false,
        // and the result is logged in either case.
        final Context app = BaseApp.getInstance();
        boolean ret;
        try {
            Intent intent = buildIntent();
            switch (targetType) {
                case 1:
                    // Starting an activity from the application context may throw without
                    // FLAG_ACTIVITY_NEW_TASK. It is added whenever it is missing, alongside any
                    // user flags.
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // resolveActivity returns null when no activity matches, and this turns that
                    // into a caught failure before startActivity is tried.
                    if (intent.resolveActivity(BaseApp.getInstance().getPackageManager()) == null) {
                        throw new IllegalArgumentException("no activity can handle intent: " + intent);
                    }
                    app.startActivity(intent);
                    break;
                case 2:
                    // The receiver target sends the intent as a broadcast, and no resolve check is
                    // made for it.
                    SafeComponentCalls.sendBroadcast(app, intent);
                    break;
                default:
                    throw new IllegalArgumentException("unknown target type: " + TargetTypes.getTargetName(targetType));
            }
            ret = true;
        } catch (Throwable e) {
            ret = false;
        }
        Intent intent = null;
        if (ret) {
            AppLog.logInfo(app, "SendIntent: " + name + " (" +
                    TargetTypes.getTargetName(targetType) +
                    ")");
        } else {
            try {
                // On failure the intent is rebuilt just for the log; if building throws again, the
                // log shows a null intent.
                intent = buildIntent();
            } catch (Throwable e) {
                // the intent is only used for the log line
            }
            AppLog.logInfo(app, "SendIntent: " + name + " (" +
                    TargetTypes.getTargetName(targetType) +
                    "), " +
                    intent +
                    ", error");
        }
        return ret;
    }

    @Override
    public String getDescription() {
        return name.isEmpty() ? BaseApp.getInstance().getString(R.string.not_specified) : name;
    }

    @Override
    public void bindView(EditProfileWnd activity, int pos, EditProfileWnd parent, View view, Profile2 profile) {
        // Stores pos in the inherited type field, then reuses the view's TextActionViewHolder tag
        // when present, creating and tagging a new holder otherwise, so later binds of the same
        // view skip construction.
        type = pos;
        TextActionViewHolder holder;
        Object v = view.getTag();
        if (v instanceof TextActionViewHolder) {
            holder = (TextActionViewHolder)v;
        } else {
            holder = new TextActionViewHolder(activity, parent, view);
            view.setTag(holder);
        }
        holder.bind(this, profile);
    }

    @Override
    public void appendLogDescription(BaseApp app, StringBuilder sb) {
        // Each line ends in "$\n". The first holds the label and name, the second the target with
        // any non-empty intent parts, then categories if any, then one line per extra numbered
        // from 0. Flags print as uppercase hex, so 268435456 gives flag:0x10000000.
        sb.append(getLabel())
                .append(", ").append(name).append("$\n")
                .append("  target:").append(TargetTypes.getTargetName(targetType));
        if (action.length() > 0) {
            sb.append(", action:").append(action);
        }
        if (data.length() > 0) {
            sb.append(", data:").append(data);
        }
        if (mimeType.length() > 0) {
            sb.append(", mime:").append(mimeType);
        }
        if (flags != 0) {
            sb.append(", flag:0x").append(Integer.toHexString(flags).toUpperCase(Locale.US));
        }
        if (packageName.length() > 0) {
            sb.append(", pkg:").append(packageName);
        }
        if (label.length() > 0) {
            sb.append('(').append(label).append(')');
        }
        if (className.length() > 0) {
            sb.append(", cls:").append(className);
        }
        sb.append("$\n");
        if (!categories.isEmpty()) {
            sb.append("  categories:").append(categories).append("$\n");
        }
        int i = 0;
        for (Object ob : extras) {
            Extra extra = (Extra)ob;
            sb.append("  extra#").append(i).append(':');
            sb.append('[').append(extra.key).append("]=").append(extra.value);
            String typeName;
            switch (extra.type) {
                case 1:
                    typeName = "string";
                    break;
                case 2:
                    typeName = "int";
                    break;
                case 3:
                    typeName = "long";
                    break;
                case 4:
                    typeName = "float";
                    break;
                case 5:
                    typeName = "double";
                    break;
                case 6:
                    typeName = "bool";
                    break;
                default:
                    typeName = "unknown(" + extra.type + ")";
                    break;
            }
            sb.append(", ").append(typeName).append("$\n");
            ++i;
        }
    }

    @Override
    public BaseAction copy() {
        return null;
    }

    public static final class TargetTypes {
        public static String getTargetName(int targetType) {
            // Codes other than 1 and 2 give unknown(n), so 3 is logged as unknown(3).
            switch (targetType) {
                case 1:
                    return "activity";
                case 2:
                    return "receiver";
                default:
                    return "unknown(" + targetType + ")";
            }
        }
    }

    /**
     * Key and value pair with a type code; the value stays text until buildIntent parses it by
     * type.
     */
    public static final class Extra {
        public final String value;
        public final String key;
        public final int type;

        public Extra(int type, String key, String value) {
            this.key = key;
            this.value = value;
            this.type = type;
        }

        public static final class ExtraParser {
            /**
             * Elements that are not objects are skipped, and an object with a missing or
             * unconvertible "n", "v" or "t" is reported and dropped, so one bad entry does not
             * fail the whole list; the array itself must be non-null.
             */
            public static ArrayList parseExtras(JSONArray extras) throws JSONException {
                ArrayList ret = new ArrayList();
                int len = extras.length();
                for (int i = 0; i < len; ++i) {
                    Object obj = extras.get(i);
                    if (obj instanceof JSONObject) {
                        JSONObject obExtra = (JSONObject)obj;
                        Extra extra;
                        try {
                            String key = obExtra.getString("n");
                            String value = obExtra.getString("v");
                            int type = obExtra.getInt("t");
                            extra = new Extra(type, key, value);
                        } catch (JSONException e) {
                            BaseApp.reportException("parse send intent", e);
                            extra = null;
                        }
                        if (extra != null) {
                            ret.add(extra);
                        }
                    }
                }
                return ret;
            }
        }
    }

    @Override
    public BaseAction parseJson(JSONObject action) {
        SendIntentAction ret;
        if (action != null) {
            try {
                // The strict getters make "nm", "tg", "ac", "dt", "mm", "pa", "an", "cs" and "es"
                // required; any one missing sends the whole parse to a reported blank action with
                // default fields, such as target 1.
                String name = action.getString("nm");
                int targetType = action.getInt("tg");
                String intentAction = action.getString("ac");
                String data = action.getString("dt");
                String mimeType = action.getString("mm");
                String packageName = action.getString("pa");
                String label = action.getString("an");
                String className = action.getString("cs");
                ArrayList extras = Extra.ExtraParser.parseExtras(action.getJSONArray("es"));

                Set<String> categories = ScatterSetKt.<String>mutableScatterSetOf().asMutableSet();
                // "cg" is optional, and a missing array leaves the categories empty.
                JSONArray jsonCat = action.optJSONArray("cg");
                if (jsonCat != null) {
                    final int len = jsonCat.length();
                    for (int i = 0; i < len; ++i) {
                        categories.add(jsonCat.getString(i));
                    }
                }
                // "fg" is optional and defaults to 0, meaning no flags.
                int flags = action.optInt("fg");

                // Fields are assigned only after every read has succeeded, so a parse failure
                // never leaves a half-filled action.
                ret = new SendIntentAction();
                ret.name = name;
                ret.targetType = targetType;
                ret.action = intentAction;
                ret.data = data;
                ret.mimeType = mimeType;
                ret.packageName = packageName;
                ret.label = label;
                ret.className = className;
                ret.extras = extras;
                ret.categories = categories;
                ret.flags = flags;
            } catch (JSONException e) {
                BaseApp.reportException("parse send intent", e);
                ret = new SendIntentAction();
            }
        } else {
            ret = new SendIntentAction();
        }
        return ret;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("t", "sdi");
            json.put("nm", name);
            json.put("tg", targetType);
            json.put("ac", action);
            json.put("dt", data);
            json.put("mm", mimeType);
            json.put("pa", packageName);
            json.put("an", label);
            json.put("cs", className);
            JSONArray extras = new JSONArray();
            for (Object ob : this.extras) {
                Extra extra = (Extra)ob;
                JSONObject val = new JSONObject();
                val.put("n", extra.key);
                val.put("v", extra.value);
                val.put("t", extra.type);
                extras.put(val);
            }
            json.put("es", extras);
            // The JSONArray constructor copies the set, so the saved category order follows the
            // set's iteration order.
            json.put("cg", new JSONArray(categories));
            json.put("fg", flags);
        } catch (JSONException e) {
            BaseApp.reportException("send intent", e);
            json = null;
        }
        return json;
    }
}
