package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * A profile action row that opens the action's editor dialog when tapped. The row shows the
 * action's description as its summary.
 */
public abstract class BaseFlashlightDialog extends RuleItemHolder implements ListItemHolder.OnItemClickListener {

    public BaseFlashlightDialog(Context context, LifecycleOwner owner, View root) {
        super(context, owner, root);
        // A tap on the row reaches this holder's onItemClick2.
        setClickListener(this);
    }

    @Override
    public void bind(BaseAction action, Profile2 profile) {
        super.bind(action, profile);
        setSummary(action.getDescription());
    }
}
