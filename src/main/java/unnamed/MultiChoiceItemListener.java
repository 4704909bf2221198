/*
 * Toggles one item of a multi-choice dialog list on each click. It keeps the ListView, the
 * adapter's checkedStates array and an optional callback in step.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public final class MultiChoiceItemListener implements AdapterView.OnItemClickListener {
    @SuppressWarnings("all")
    public final AlertDialogs.MultiChoiceAdapter adapter;

    @SuppressWarnings("all")
    public final DialogInterface.OnMultiChoiceClickListener listener;

    @SuppressWarnings("all")
    public final AlertDialog dialog;

    @SuppressWarnings("all")
    public MultiChoiceItemListener(AlertDialogs.MultiChoiceAdapter adapter, DialogInterface.OnMultiChoiceClickListener listener, AlertDialog dialog) {
        this.adapter = adapter;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int which, long id) {
        ListView listView = (ListView) parent;

        AlertDialogs.MultiChoiceAdapter multiChoiceAdapter = this.adapter;

        // The old state is read before anything changes. For example, checkedStates[2] false
        // becomes true in both the ListView and the array. A position outside the array throws
        // ArrayIndexOutOfBoundsException.
        boolean newChecked = !multiChoiceAdapter.checkedStates[which];
        listView.setItemChecked(which, newChecked);

        multiChoiceAdapter.checkedStates[which] = newChecked;
        multiChoiceAdapter.notifyDataSetChanged();

        // The listener is optional. When it is present, it receives the dialog, the position and
        // the new state, after the list has already been updated.
        if (listener != null) {
            listener.onClick(dialog, which, newChecked);
        }
    }
}
