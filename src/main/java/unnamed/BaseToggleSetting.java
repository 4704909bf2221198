package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action that switches one setting on or off, toward the state in enabled. It is stored as
 * {"t": key, "so": enabled}. Subclasses give the switch itself (apply), its names, the feature
 * it needs, its permissions, the parse of their JSON (parseJson) and the action that restores the current
 * state (invert, null when that state already equals the target).
 */
public abstract class BaseToggleSetting extends BaseAction {
    public boolean enabled;

    public abstract boolean apply();
    public abstract String getTitle();
    public abstract String getTypeName();
    public abstract boolean isSupported();
    public abstract BaseAction invert();

    /** The feature the switch needs; without one, the default of BaseAction.getCondition. */
    public Feature getFeature() {
        return Feature.sysNotSupported();
    }

    /** The permissions the switch needs; none unless a subclass adds them, as BaseAction.onInit. */
    public void addPermissions(PermissionSet perms) {
    }

    /** Adds a subclass's own keys to its JSON. */
    public void toJson(JSONObject json) throws JSONException {
    }

    @Override
    public boolean isEnabled() {
        return apply();
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getLabel() {
        return getTypeName();
    }

    @Override
    public Feature getCondition() {
        return getFeature();
    }

    @Override
    public boolean isRunnable() {
        return isSupported();
    }

    @Override
    public void onInit(PermissionSet permList) {
        addPermissions(permList);
    }

    @Override
    public BaseAction copy() {
        return invert();
    }

    @Override
    public JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("t", getKey());
            json.put("so", enabled);
            toJson(json);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException(getTypeName(), e);
            return null;
        }
    }

    @Override
    public String getDescription() {
        return BaseApp.getInstance().getString(enabled ? R.string.on : R.string.off);
    }

    @Override
    public void appendLogDescription(BaseApp app, StringBuilder sb) {
        sb.append(getTypeName()).append(", ").append(enabled ? "on" : "off").append("$\n");
    }

    @Override
    public void bindView(EditProfileWnd context, int index, EditProfileWnd parent, View view, Profile2 profile) {
        this.type = index;
        Object holder = view.getTag();
        if (!(holder instanceof TextActionViewHolder)) {
            holder = new TextActionViewHolder(context, parent, view);
            view.setTag(holder);
        }
        ((TextActionViewHolder) holder).bind(this, profile);
    }
}
