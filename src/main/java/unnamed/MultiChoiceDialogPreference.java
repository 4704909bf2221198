/*
 * Preference-like row that stores a multi-selection as one boolean per entry, converts it to and
 * from an int bit mask built from entryValues, and shows the checked labels as its summary. A
 * click, when the host is visible and permissions pass, opens MultiChoiceDialogFragment with the
 * message, entries and current flags in a Bundle. The fragment lists the entries as checkable rows
 * and keeps its own flags across recreation; onRestoreState reads flags back under the same "s"
 * key and reports them through onSelectionChanged.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleKt;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import kotlin.Pair;

public abstract class MultiChoiceDialogPreference extends BaseConditionItemView {
    /**
     * Index-aligned with entries and entryValues; null until set, and while null a click opens no
     * dialog.
     */
    public boolean[] checkedItems;
    public CharSequence message;
    public CharSequence[] entries;
    public int[] entryValues;

    /**
     * Collects the labels of checked entries in order and joins them through
     * TextFormatter.joinLimited; with no flags or none checked the summary is the not_specified
     * string.
     */
    public final void updateSummary() {
        final var selected = new ArrayList<String>();
        final boolean[] checkedItems = this.checkedItems;
        if (checkedItems != null) {
            for (int i = 0, n = checkedItems.length; i < n; i++) {
                final boolean isChecked = checkedItems[i];
                if (isChecked) {
                    selected.add(this.entries[i].toString());
                }
            }
        }

        final var strSelected = selected.size() == 0 ? context.getString(R.string.not_specified) : TextFormatter.joinLimited(selected);
        setSummary(strSelected);
    }

    public final void setCheckedItems(boolean[] checkedItems) {
        // An array whose length differs from entries is ignored without changing the summary.
        if (checkedItems.length != this.entries.length)
            return;

        this.checkedItems = checkedItems;
        updateSummary();
    }

    /**
     * An entry counts as checked when all of its value's bits are set in the mask, e.g.
     * entryValues {1, 2, 4} and mask 5 give {true, false, true}; an entry whose value is 0 is
     * always checked.
     */
    public final boolean[] decodeMask(int mask) {
        final int n = this.entries.length;
        final var checkedItems = new boolean[n];
        for (int i = 0; i < n; i++) {
            final int val = this.entryValues[i];
            checkedItems[i] = (mask & val) == val;
        }

        return checkedItems;
    }

    public abstract void onSelectionChanged(boolean[] selection);

    /**
     * Inverse of decodeMask: ORs the values of checked entries, so {true, false, true} with {1, 2,
     * 4} gives 5. The mask must not be longer than entryValues.
     */
    public final int encodeMask(boolean[] mask) {
        int encoded = 0;
        for (int i = 0, n = mask.length; i < n; i++) {
            if (mask[i]) {
                encoded |= this.entryValues[i];
            }
        }

        return encoded;
    }

    @Override
    public final void onRestoreState(Bundle args) {
        // Unlike setCheckedItems, restored flags are taken without a length check, and
        // onSelectionChanged runs before the summary is rebuilt.
        if (args != null) {
            boolean[] checkedItems = args.getBooleanArray("s");
            if (checkedItems != null) {
                this.checkedItems = checkedItems;
                onSelectionChanged(checkedItems);
                updateSummary();
            }
        }
    }

    @Override
    public final void onItemClick2(ListItemHolder holder) {
        if (!isHostVisible()) {
            return;
        }

        if (!checkPermissions()) {
            return;
        }

        if (this.checkedItems == null) {
            return;
        }

        final int requestCode = MultiChoiceDialogFragment.REQUEST_CODE;
        final AppBaseWnd host = (AppBaseWnd) this.context;
        final String title = this.getTitleText().toString();
        final MultiChoiceDialogFragment dialog = new MultiChoiceDialogFragment();
        // Keys "m", "e" and "s" must match the ones onCreateDialog reads and onSaveInstanceState
        // writes.
        final Bundle args = BundleKt.bundleOf(new Pair[]{
                new Pair<>("m", message),
                new Pair<>("e", entries),
                new Pair<>("s", checkedItems)});
        ConfirmDialog.ShowHelper.show(host, this, title, "ebi$hvd", dialog, args);
    }

    public static final class MultiChoiceDialogFragment extends ConfirmDialog {
        public static final int REQUEST_CODE = 0;

        public ListView listView;
        /**
         * Read by CheckedListAdapter on every row bind and saved under "s" with the instance
         * state.
         */
        public boolean[] checkedItems;

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBooleanArray("s", checkedItems);
        }

        @SuppressLint("PrivateResource")
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = this.getRequiredArgs();
            final var message = args.getCharSequence("m");
            final var entries = args.getCharSequenceArray("e");
            // After recreation the saved flags win over the original arguments, so choices made
            // before a rotation survive.
            this.checkedItems = (savedInstanceState == null ? args : savedInstanceState).getBooleanArray("s");

            final var context = this.getHostContext();

            final var view = LayoutInflater.from(context).inflate(R.layout.multi_selection_and_msg_dlg, null, false);

            final var lbMsg = (TextView) ViewFinder.findView(view, R.id.text);
            // A null or empty message hides the label instead of leaving an empty gap.
            if (message == null || message.length() == 0) {
                lbMsg.setVisibility(View.GONE);
            } else {
                lbMsg.setText(message);
            }

            this.listView = ViewFinder.findView(view, R.id.list);

            final var listView = this.listView;
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            // The row layout comes from the theme's AlertDialog multiChoiceItemLayout, falling
            // back to the appcompat layout; the TypedArray is recycled once read.
            final TypedArray attrs = context.obtainStyledAttributes(null, androidx.appcompat.R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
            final var multiChoiceItemLayout = attrs.getResourceId(androidx.appcompat.R.styleable.AlertDialog_multiChoiceItemLayout, R.layout.select_dialog_multichoice_material);
            attrs.recycle();

            final var adapter = new CheckedListAdapter(context, multiChoiceItemLayout, entries, this);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new ListItemClickListener(this));

            final var alert = new AlertDialog.Builder(this.getHostContext());
            alert.setTitle(title);
            alert.setView(view);
            // With a null listener the button just closes the dialog.
            alert.setPositiveButton(R.string.bl_close, null);
            return alert.create();
        }
    }

    public MultiChoiceDialogPreference(Context context, LifecycleOwner lifecycleOwner, View anchorView) {
        super(context, lifecycleOwner, anchorView);
    }
}
