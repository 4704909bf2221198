/*
 * List item for a pause rule. A click opens PauseActionDlg, with the rule's current minutes as
 * argument "p". The dialog's single-pin range bar sets the value, and OK posts it under "p" with
 * the item's tag. onRestoreState reads "p" from a bundle, clamps it, stores it in the rule and
 * marks the profile as modified.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleKt;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import kotlin.Pair;

public final class PauseActionWnd extends BaseFlashlightDialog {

    public PauseActionWnd(Context context, LifecycleOwner lifecycleOwner, View runtimeDebugView) {
        super(context, lifecycleOwner, runtimeDebugView);
    }

    @Override
    public final void onItemClick2(final ListItemHolder holder) {
        // Does nothing unless the item is usable and the permission check passes.
        if (!isUsable() || !checkPermission())
            return;

        // The rule's current value seeds the dialog's range bar through the "p" argument.
        final int key = ((PauseRule) item).pauseMinutes;
        ConfirmDialog.ShowHelper.show((AppBaseWnd) context, this,
                getTitleText().toString(), PauseActionDlg.class.getName(), new PauseActionDlg(), BundleKt.bundleOf(new Pair<String, Integer>("p", key)));
    }

    @Override
    public final void onRestoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            final PauseRule rule = (PauseRule) item;
            int minutes = savedInstanceState.getInt("p");
            // values below 2 become 2 (or 3 when not positive), capped at 180
            if (minutes < 2) {
                if (minutes <= 0) {
                    minutes = 3;
                } else {
                    minutes = 2;
                }
            }
            // Worked values: 0 or -4 gives 3, 1 gives 2, 45 stays 45, 240 becomes 180.
            rule.pauseMinutes = minutes > 180 ? 180 : minutes;

            final Profile2 profile2 = profile;
            // Marks the owning profile as changed after the rule is updated.
            profile2.dirty = true;
            setSummary(rule.getDescription());
        }
    }

    /**
     * Confirm dialog with a range bar and a description line; OK posts the selected value under
     * "p" to whatever listens on tag.
     */
    public final static class PauseActionDlg extends ConfirmDialog implements DialogInterface.OnClickListener {

        public static final Companion Companion = new Companion();
        public static final String TAG = PauseActionDlg.class.getName();

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The posted value is computed from the bar's current pin, not from the original
            // argument.
            final Bundle bundle0 = BundleKt.bundleOf(new Pair<String, Integer>("p", Integer.valueOf(getPauseSeconds())));
            ListItemHolder.postEvent(tag, bundle0);
        }

        public final LazyDialogFragmentView tvText =
                Base64Utils.bindView(R.id.text);

        public final LazyDialogFragmentView bar =
                Base64Utils.bindView(R.id.bar);

        /**
         * Index 0 resolves the text view and index 1 the range bar; getRangeBar and updateDesc
         * depend on this order.
         */
        public static final DelegateProperty<Object>[] PROPERTIES = new DelegateProperty[]{new ReflectiveHandle(PauseActionDlg.class, "m_tvText", "getM_tvText()Landroid/widget/TextView;"), new ReflectiveHandle(PauseActionDlg.class, "m_bar", "getM_bar()Lcom/appyvet/rangebar/RangeBar;")};

        @Override
        public final void setupViews() {
            final RangeBar rangeBar = getRangeBar();
            // Turns off range mode so the bar has one pin, and only the right index carries the
            // value.
            rangeBar.setRangeBarEnabled(false);
            rangeBar.setOnRangeBarChangeListener(new androidx.core.view.inputmethod.TargetCallback(6, this));
            // The pin is seeded from the argument only on first creation; a restored dialog keeps
            // the bar's own state.
            if (!restored)
                rangeBar.setSeekPinByValue(getRequiredArgs().getInt("p"));

            updateDesc();
        }

        public final RangeBar getRangeBar() {
            return (RangeBar) bar.resolve(this, PauseActionDlg.PROPERTIES[1]);
        }

        public final void updateDesc() {
            // The bar value is multiplied by 1000 to give milliseconds for the duration text.
            final String uptimeString = TimeFormat.formatDuration(getHostContext(), 1000L * getPauseSeconds(), 0, Integer.MAX_VALUE);
            ((TextView) tvText.resolve(this, PauseActionDlg.PROPERTIES[0])).setText(getString(R.string.action_pause_desc, new Object[]{uptimeString}));
        }

        public final int getPauseSeconds() {
            double tickStart = getRangeBar().getTickStart();
            double rightIndex = getRangeBar().getRightIndex();
            // tickInterval times index plus tickStart, rounded by adding 0.5 and truncating: start
            // 5, interval 5, index 3 gives 20.5, so 20.
            return (int) (getRangeBar().getTickInterval() * rightIndex + tickStart + 0.5f);
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getHostContext();
            final View inflate = LayoutInflater.from(context).inflate(R.layout.config_pause_action_dlg, null, false);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setView(inflate);
            // OK routes to onClick here; cancel has no listener and just dismisses.
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, null);
            return (builder.create());
        }

        public final static class Companion {
        }
    }
}
