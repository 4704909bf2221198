/*
 * A text field that picks one of several items: a tap opens a single-choice dialog, and the choice
 * comes back through the event bus rather than a direct reference. setText sets the title and uses
 * it as the field id, show stores that id in the dialog arguments, the dialog posts the tapped
 * index under that id, and onRestoreState updates the selection, the summary and
 * selectionListener. So setText must run before the picker opens, and setItems before a position
 * can be shown.
 */
package com.lorsaza.gphone.ap.field;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import android.view.ViewGroup;

import com.lorsaza.gphone.aprofile.R;

import unnamed.WindowUtils;
import unnamed.BaseActivity;
import unnamed.BaseDialogFragment3;

public final class ListViewField extends TextViewField implements BaseField.OnFieldClickListener {

    /**
     * Starts at 0 and is reset to 0 by setItems.
     */
    public int selectedPosition = 0;
    private CharSequence[] items;
    private int formatResId = 0;

    public ListViewField(Context context, ViewGroup parent) {
        super(context, parent);
        super.setOnFieldClickListener(this);
    }

    @Override
    public final void setText(String title) {
        super.setText(title);
        // Each title change re-tags the field; two ListViewFields with the same title share one id
        // and would both react to the same result.
        attachFieldId(getText().toString());
    }

    public final void setItems(final CharSequence[] items) {
        this.items = items;
        setSelectedPosition(0);
    }

    public final void setFormatResId(int formatResId) {
        this.formatResId = formatResId;
        if (null != items) {
            updateSummary();
        }
    }

    public final void setSelectedPosition(int selectedPosition) {
        // Positions at or past the end, or any position before items are set, are ignored, while a
        // negative one passes and makes updateSummary show not_specified: with items {A, B}, 2 is
        // ignored and -1 shows the placeholder.
        if (null == items || selectedPosition >= items.length) {
            return;
        }
        this.selectedPosition = selectedPosition;
        updateSummary();
    }

    private void updateSummary() {
        String summary;
        if (selectedPosition >= 0 && selectedPosition < items.length) {
            summary = items[selectedPosition].toString();
            // The item is passed as the format argument, so a format such as "Mode: %s" with item
            // B gives "Mode: B".
            if (0 != formatResId) {
                summary = context.getString(formatResId, summary);
            }
        } else {
            summary = context.getString(R.string.not_specified);
        }
        setSummary(summary);
    }

    @Override
    public final void onFieldClick(BaseField field) {
        // Only a BaseActivity can host the dialog; with any other context a tap does nothing.
        if (!(context instanceof BaseActivity)) {
            return;
        }

        final BaseActivity activity = (BaseActivity) context;

        ListPickerDialogFragment.show(activity, this, getText().toString(), items, selectedPosition);
    }

    @Override
    protected final void onRestoreState(final Bundle args) {
        if (null != args) {
            // A missing key gives -1, which is dropped along with any other negative value.
            final int pos = args.getInt("pos", -1);
            if (pos >= 0) {
                setSelectedPosition(pos);
                // The listener gets pos even when setSelectedPosition ignored it for being past
                // the end.
                if (null != selectionListener) {
                    selectionListener.onPositionSelected(this, pos);
                }
            }
        }
    }

    /**
     * Posts the chosen position via {@link BaseField#postResult(String, Bundle)};
     * the field handles it in {@code BaseField#onRestoreState()}.
     */
    public static final class ListPickerDialogFragment extends BaseDialogFragment3 {

        /**
         * One fixed tag for every ListViewField, so only one picker can be open at a time in an
         * activity.
         */
        private static final String TAG = ListViewField.class.getName() + "$" + "aio";

        public static void show(FragmentActivity activity, BaseField field, String title, final CharSequence[] entries,
                                final int curSelectionPos) {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();

            if (null != fragmentManager.findFragmentByTag(TAG)) {
                return; // already shown
            }

            if (WindowUtils.IsWndInvalid(activity)) {
                return;
            }

            BaseDialogFragment3 dialog = new ListPickerDialogFragment();
            final Bundle args = new Bundle();
            args.putString("tit", title);
            args.putCharSequenceArray("ent", entries);
            args.putInt("pos", curSelectionPos);
            // The field id travels in the arguments, so the dialog never holds the field itself.
            args.putString("pft", field.getFieldId());
            dialog.setArguments(args);

            DialogShower.show(activity, dialog, fragmentManager, TAG);
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedState) {
            final Bundle initArgs = arguments;

            String title = initArgs.getString("tit");
            CharSequence[] entries = initArgs.getCharSequenceArray("ent");
            // This index is preselected in the list.
            int curSelectionPos = initArgs.getInt("pos");

            final FragmentActivity activity = getActivity();
            return new AlertDialog.Builder(activity).setTitle(title)
                    .setSingleChoiceItems(entries, curSelectionPos, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            final Bundle args = arguments;
                            if (null != args) {
                                final Bundle pairs = new Bundle();
                                pairs.putInt("pos", which);
                                // Posts as soon as a row is tapped; there is no confirm button.
                                BaseField.postResult(args.getString("pft"), pairs);
                            }
                            dialog.dismiss();
                        }
                    }).create();
        }
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(BaseField field, int pos);
    }

    /**
     * Public and optional; when null, a result only updates the selection and summary.
     */
    public OnPositionSelectedListener selectionListener;

    /**
     * The field opens the picker itself; other listeners are ignored.
     */
    @Override
    public final void setOnFieldClickListener(OnFieldClickListener listener) {
    }
}
