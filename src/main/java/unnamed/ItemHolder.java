/*
 * Switch-row holder whose only addition is a free tag field for attaching any object. Construction
 * passes straight to the parent.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

public final class ItemHolder extends RiconSwitchHolder {
    public Object tag;

    public ItemHolder(Context context, LifecycleOwner lifecycleOwner, ViewGroup parent, boolean showSwitch) {
        super(context, lifecycleOwner, parent, showSwitch);
    }
}
