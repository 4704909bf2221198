package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class OptionAction extends ChoiceItem {
    public OptionAction(Context context, LifecycleOwner lifecycleOwner, View itemView) {
        super(context, lifecycleOwner, itemView);
    }

    @Override
    public final void onItemSelected(int position) {
        ModeSetting setting = (ModeSetting)action;
        setting.mode = entryValueAt(position);
        profile.dirty = true;
    }

    @Override
    public final void bind(BaseAction Action, Profile Profile) {
        super.bind(Action, Profile);
        ModeSetting setting = (ModeSetting)action;
        selectIndex(findIndexOfValue(setting.mode));
    }
}
