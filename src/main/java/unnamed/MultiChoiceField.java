package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.os.BundleKt;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

/**
 * A row whose click opens a multi-choice dialog over entries; the summary lists the checked
 * entries. The checks come back under "s" in onRestoreState.
 */
public final class MultiChoiceField extends FieldView implements ListItemHolder.OnItemClickListener {
    public CharSequence[] entries;
    public boolean[] checkedItems;

    public MultiChoiceField(Context context, LifecycleOwner lifecycleOwner, ViewGroup parent) {
        super(context, lifecycleOwner, parent, true);
        hideDragHandle();
        hideRightIcon();
        setClickListener(this);
    }

    @Override
    public final void setTitle(String title) {
        super.setTitle(title);
        // The title keys the dialog's result to this row.
        recordOnce(title);
    }

    /** Checks the entries at the given indices; null checks none. Indices out of range are skipped. */
    public final void setSelected(Set<Integer> selected) {
        checkedItems = new boolean[entries.length];
        if (selected != null) {
            for (int index : selected) {
                if (index >= 0 && index < checkedItems.length) {
                    checkedItems[index] = true;
                }
            }
        }
        updateSummary();
    }

    public final List<Integer> getSelectedIndices() {
        final ArrayList<Integer> indices = new ArrayList<>();
        if (checkedItems != null) {
            for (int i = 0; i < checkedItems.length; i++) {
                if (checkedItems[i]) {
                    indices.add(i);
                }
            }
        }
        return indices;
    }

    public final void updateSummary() {
        final ArrayList<String> selected = new ArrayList<>();
        for (int i : getSelectedIndices()) {
            selected.add(entries[i].toString());
        }
        setSummary(selected.isEmpty() ? context.getString(R.string.not_specified) : TextFormatter.joinLimited(selected));
    }

    @Override
    public final void onRestoreState(Bundle args) {
        if (args != null) {
            final boolean[] checked = args.getBooleanArray("s");
            if (checked != null) {
                checkedItems = checked;
                updateSummary();
            }
        }
    }

    @Override
    public final void onItemClick2(ListItemHolder holder) {
        if (!(context instanceof AppBaseWnd) || checkedItems == null) {
            return;
        }
        // Keys "m", "e" and "s" are the ones the dialog reads.
        final Bundle args = BundleKt.bundleOf(new Pair<>("m", null), new Pair<>("e", entries),
                new Pair<>("s", checkedItems));
        ConfirmDialog.ShowHelper.show((AppBaseWnd) context, this, getTitleText().toString(), "mcf$hvd",
                new MultiChoiceDialogPreference.MultiChoiceDialogFragment(), args);
    }
}
