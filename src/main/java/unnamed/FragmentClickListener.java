package unnamed;

import androidx.core.os.BundleKt;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import kotlin.Pair;

/**
 * Row clicks of the intent editor: kind 0 opens the extra editor for a new extra (string type),
 * kind 1 the target app picker with the current package and label.
 */
public final class FragmentClickListener implements ListItemHolder.OnItemClickListener {
    public final IntentEditFragment fragment;
    public final int kind;

    public FragmentClickListener(IntentEditFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onItemClick2(ListItemHolder holder) {
        if (kind == 0) {
            // Index -1 makes onExtraChanged add the extra.
            IntentExtraEditDialog.Companion.show(fragment, -1, "", "", 1);
            return;
        }
        if (fragment.getHostActivity() == null || blBaseGgFrgWnd.IsWndInvalid(fragment.getHostActivity())) {
            return;
        }
        IntentTargetAppFrg dialog = new IntentTargetAppFrg();
        dialog.setArguments(BundleKt.bundleOf(new Pair<>(IntentTargetAppFrg.EXTRA_PKG, fragment.packageName),
                new Pair<>(IntentTargetAppFrg.EXTRA_APP, fragment.appLabel)));
        // The pick comes back through the target fragment's PickListener.
        dialog.attachTarget(-1, fragment);
        BaseDialogFragment3.DialogShower.show(fragment, dialog, fragment.getParentFragmentManager(), IntentTargetAppFrg.CLASS_NAME);
    }
}
