/*
 * A concrete BaseConditionItemView built from a context, lifecycle owner and item view, whose
 * onItemClick2 override does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class LifecycleBoundView extends BaseConditionItemView {
    public LifecycleBoundView(Context context, LifecycleOwner owner, View itemView) {
        super(context, owner, itemView);
    }

    @Override
    public final void onItemClick2(ListItemHolder item) {
    }
}
