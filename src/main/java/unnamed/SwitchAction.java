package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action that opens a system settings screen, where the user switches the setting by hand. It
 * carries no state and is stored as {"t": key}; subclasses open the screen (openSettings).
 */
public abstract class SwitchAction extends BaseAction {
    public abstract boolean openSettings(CoreApp ctx);

    @Override
    public boolean isEnabled() {
        return openSettings((CoreApp) BaseApp.getInstance());
    }

    /** Opening a screen changes nothing that could be restored. */
    @Override
    public BaseAction copy() {
        return null;
    }

    @Override
    public JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("t", getKey());
            return json;
        } catch (JSONException e) {
            BaseApp.reportException(getLabel(), e);
            return null;
        }
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void appendLogDescription(BaseApp app, StringBuilder sb) {
        sb.append(getLabel()).append("$\n");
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
