package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Row for a condition that is edited in the condition editor; a click on the row opens it (the
 * default of BaseConditionItemView).
 */
public final class BtViewHolder extends BaseConditionItemView {
    public BtViewHolder(Context context, LifecycleOwner owner, View itemView) {
        super(context, owner, itemView);
    }

    public final void bind(ConditionBase cond, Profile profile) {
        bindRule(cond, profile);
    }

    public final void setDraw(ConditionBase cond, Profile profile) {
        bindRule(cond, profile);
    }
}
