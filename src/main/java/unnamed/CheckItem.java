/*
 * A list row with a check box on its right and no drag handle. A click anywhere on the row flips
 * the box through onItemClick2. Each checked-state change is passed to listener2 when it is set.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class CheckItem extends FieldView implements CompoundButton.OnCheckedChangeListener, ListItemHolder.OnItemClickListener {
    /**
     * Stays null until assigned, and while it is null, checked-state changes are dropped.
     */
    public ListItemHolder.ItemCallback listener2;
    public final CheckBox checkBox;

    public CheckItem(FragmentActivity a, LifecycleOwner lifecycleOwner, RootLayout v) {
        super(a, lifecycleOwner, v, true);

        checkBox = (CheckBox) inflateRightIcon(R.layout.field_ricon_check_box);
        hideDragHandle();
        UiUtils.scheduleHighlight(checkBox, false, false, false);
        setClickListener(this);
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (listener2 != null) {
            listener2.onItemChanged(this);
        }
    }

    @Override
    public final void onItemClick2(ListItemHolder item) {
        // Flips the current state, so each click alternates between checked and unchecked.
        checkBox.setChecked(!checkBox.isChecked());
    }
}
