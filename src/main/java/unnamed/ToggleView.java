/*
 * Exposes the wifiOn flag of the inherited condition as this view's checked state; the condition
 * must be a WifiOptCondition or both accessors throw.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class ToggleView extends LifecycleView {
    @Override
    public final boolean isChecked() {
        return ((WifiOptCondition) condition).wifiOn;
    }
    @Override
    public final void setChecked(boolean value) {
        ((WifiOptCondition) condition).wifiOn = value;
    }
	public ToggleView(final Context context, final LifecycleOwner owner, final View root, int id) {
        super(context, owner, root, id);
    }
}
