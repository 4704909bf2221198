/*
 * Builds a multi-select AlertDialog whose rows show check boxes driven by a boolean array.
 * showMultiChoice wraps a copy of the caller's checked array in a MultiChoiceAdapter, installs
 * that adapter on the builder, creates the dialog, switches its list to multiple choice and
 * attaches a MultiChoiceItemListener holding the adapter, the callback and the dialog. Each time a
 * row is bound, getView reads the adapter's checkedStates array, so that array decides what every
 * visible row shows.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.aprofile.R;

/**
 * [AlertDialog] helpers.
 */
public final class AlertDialogs  {

    public static final class MultiChoiceAdapter extends ArrayAdapter<CharSequence> {
        /**
         * Indexed by row position, one entry per item; getView reads it on every bind, so a change
         * here shows after the list rebinds.
         */
        public final boolean[] checkedStates;

        public MultiChoiceAdapter(Context ctx, CharSequence[] items, boolean[] checkedStates) {
            super(ctx, R.layout.gab_alert_dlg_multi_select_list_item, android.R.id.text1, items);
            this.checkedStates = checkedStates;
        }

        /**
         * Ids are the positions themselves, so they stay stable as long as the item order does not
         * change.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            CheckHolder holder;
            if (view.getTag() instanceof CheckHolder) {
                holder = (CheckHolder) view.getTag();
            } else {
                holder = new CheckHolder(view);
                view.setTag(this);
            }

            boolean checked = checkedStates[position];
            // The row root may itself be Checkable, so it gets the same state as the inner check
            // box.
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            }
            holder.checkBox.setChecked(checked);
            return view;
        }

        public static final class CheckHolder {
            public final CheckBox checkBox;

            public CheckHolder(View convertView) {
                // Looks up the view with id check inside the row layout; the cast requires that
                // view to be a CheckBox.
                checkBox = (CheckBox) ViewFinder.findView(convertView, R.id.check);
            }
        }
    }

    public static AlertDialog showMultiChoice(AlertDialog.Builder okCancel, CharSequence[] items, boolean[] checked,
            DialogInterface.OnMultiChoiceClickListener callback) {
        // The array is cloned, so changes made through the adapter's array leave the caller's
        // array as it was.
        final MultiChoiceAdapter adapter = new MultiChoiceAdapter(okCancel.getContext(),
                items, checked.clone());
        // No click listener is given to the builder; item clicks reach the list listener set below
        // instead.
        okCancel.setAdapter(adapter, null);
        // The list view is read only after create, which is why the dialog is created before the
        // list is set up.
        AlertDialog dlg = okCancel.create();
        ListView list = dlg.getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        MultiChoiceItemListener itemListener = new MultiChoiceItemListener(adapter, callback, dlg);
        list.setOnItemClickListener(itemListener);
        // The dialog is returned after create only; the caller is the one who shows it.
        return dlg;
    }
}
