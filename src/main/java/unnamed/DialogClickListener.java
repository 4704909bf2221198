/*
 * Routes a button press in IntentExtraEditDialog to the dialog's target fragment. Each branch
 * first calls saveToModel so the model holds the current input. Then, if the target fragment
 * implements OnExtraChangeListener, it passes the model's index, key, value and value type to
 * onExtraChanged. actionId 0 and 1 pass false as the last argument, and any other actionId passes
 * true; the button index given to onClick is not used. With no target fragment, or one that does
 * not implement the listener, nothing is sent.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; selects the branch that onClick runs.
     */
    public final int actionId;
    public final IntentExtraEditDialog owner;

    public DialogClickListener(IntentExtraEditDialog dialog, int i) {
        this.actionId = i;
        this.owner = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.actionId) {
            case 0:
                IntentExtraEditDialog.Companion companion = IntentExtraEditDialog.COMPANION;
                IntentExtraEditDialog intentExtraEditDialog = this.owner;
                intentExtraEditDialog.saveToModel();
                Fragment targetFragment = intentExtraEditDialog.findTargetFragment();
                Object obj = null;
                // The instanceof check turns a missing or non-listener target into null, so the
                // cast below cannot throw.
                if (targetFragment instanceof IntentExtraEditDialog.OnExtraChangeListener) {
                    obj = targetFragment;
                }
                IntentExtraEditDialog.OnExtraChangeListener obj2 = (IntentExtraEditDialog.OnExtraChangeListener) obj;
                if (obj2 != null) {
                    // The model is read after saveToModel, so it includes the user's latest edits;
                    // false is the final flag for this actionId.
                    obj2.onExtraChanged(intentExtraEditDialog.getModel().getIdx(), intentExtraEditDialog.getModel().getKey(), intentExtraEditDialog.getModel().getValue(), intentExtraEditDialog.getModel().getValueType(), false);
                    return;
                }
                return;
            case 1:
                IntentExtraEditDialog.Companion companion2 = IntentExtraEditDialog.COMPANION;
                IntentExtraEditDialog intentExtraEditDialog3 = this.owner;
                intentExtraEditDialog3.saveToModel();
                Fragment targetFragment2 = intentExtraEditDialog3.findTargetFragment();
                Object obj3 = null;
                if (targetFragment2 instanceof IntentExtraEditDialog.OnExtraChangeListener) {
                    obj3 = targetFragment2;
                }
                IntentExtraEditDialog.OnExtraChangeListener obj4 = (IntentExtraEditDialog.OnExtraChangeListener) obj3;
                if (obj4 != null) {
                    // Same call as actionId 0, also with false as the final flag.
                    obj4.onExtraChanged(intentExtraEditDialog3.getModel().getIdx(), intentExtraEditDialog3.getModel().getKey(), intentExtraEditDialog3.getModel().getValue(), intentExtraEditDialog3.getModel().getValueType(), false);
                    return;
                }
                return;
            default:
                IntentExtraEditDialog.Companion companion3 = IntentExtraEditDialog.COMPANION;
                IntentExtraEditDialog intentExtraEditDialog2 = this.owner;
                intentExtraEditDialog2.saveToModel();
                Fragment targetFragment3 = intentExtraEditDialog2.findTargetFragment();
                Object obj5 = null;
                if (targetFragment3 instanceof IntentExtraEditDialog.OnExtraChangeListener) {
                    obj5 = targetFragment3;
                }
                IntentExtraEditDialog.OnExtraChangeListener obj6 = (IntentExtraEditDialog.OnExtraChangeListener) obj5;
                if (obj6 != null) {
                    // The only branch that passes true as the final flag, reached by every
                    // actionId other than 0 and 1.
                    obj6.onExtraChanged(intentExtraEditDialog2.getModel().getIdx(), intentExtraEditDialog2.getModel().getKey(), intentExtraEditDialog2.getModel().getValue(), intentExtraEditDialog2.getModel().getValueType(), true);
                    return;
                }
                return;
        }
    }
}
