/*
 * Field row with a switch as its right icon and the drag handle hidden. Enabling the row also
 * enables the switch, and a change of the checked state is passed to the listener as this row.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public class RiconSwitchHolder extends FieldView implements CompoundButton.OnCheckedChangeListener {
    public ItemCallback changeListener;
    /**
     * Initialised after the FieldView constructor returns and before the rest of this constructor
     * runs, so the inflate call uses the finished parent view.
     */
    public final SwitchCompat switchView = (SwitchCompat) inflateRightIcon(R.layout.field_ricon_switch);

    public RiconSwitchHolder(Context context, LifecycleOwner lifecycleOwner, ViewGroup viewGroup, boolean attach) {
        super(context, lifecycleOwner, viewGroup, attach);
        hideDragHandle();
        UiUtils.scheduleHighlight(this.switchView, false, false, false);
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ItemCallback itemCallback = this.changeListener;
        if (itemCallback != null) {
            itemCallback.onItemChanged(this);
        }
    }

    @Override
    public final void setItemEnabled(boolean enabled) {
        super.setItemEnabled(enabled);
        this.switchView.setEnabled(enabled);
    }

    /**
     * Before setListener no listener is attached, so setting the state there reports nothing.
     * After it, a change made here also reaches the listener.
     */
    public final void setCheckedState(boolean checked) {
        this.switchView.setChecked(checked);
    }

    public final void setListener(ItemCallback itemCallback) {
        this.changeListener = itemCallback;
        // Attaches this holder as the switch listener only here, which keeps changes quiet until a
        // callback exists.
        this.switchView.setOnCheckedChangeListener(this);
    }
}
