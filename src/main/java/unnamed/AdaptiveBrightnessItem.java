/*
 * Lets the user edit a BrightnessSetting action's automatic-brightness flag, adjustment and
 * percent through a dialog. onItemClick2 opens AdaptiveBrightnessDialog with the action's values
 * under the keys "a", "ba" and "bp". The dialog keeps those values in fields, restores them from
 * saved state or from its arguments, and shows them on a checkbox, a level label and a range bar.
 * Pressing OK posts the three fields under the same keys with the dialog's tag. onRestoreState
 * writes a bundle with those keys back into the action and marks the profile dirty.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleKt;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import java.util.Locale;

import kotlin.Pair;

public final class AdaptiveBrightnessItem extends BaseFlashlightDialog {

    /**
     * The three plain fields are the dialog's working state: listeners change them, OK sends them,
     * and onSaveInstanceState keeps them across recreation.
     */
    public static final class AdaptiveBrightnessDialog extends ConfirmDialog implements DialogInterface.OnClickListener {

        public final LazyDialogFragmentView adaptiveCheckbox = Base64Utils.bindView(R.id.adaptive);
        public final LazyDialogFragmentView notSupportReasonView = Base64Utils.bindView(R.id.not_support_reason);
        public final LazyDialogFragmentView levelTextView = Base64Utils.bindView(R.id.level_text);
        public final LazyDialogFragmentView levelBar = Base64Utils.bindView(R.id.level_bar);
        public boolean adaptiveEnabled;
        public float brightnessPercent;
        /**
         * The adjustment lies in the range -1 to 1, and the check listener computes it from the
         * bar only when adaptive mode is switched off.
         */
        public float brightnessAdjust;

        // property handles of the lazily bound views, in the order of the view fields above
        public static final DelegateProperty<Object>[] PROPERTIES = new DelegateProperty[]{
            new ReflectiveHandle(AdaptiveBrightnessDialog.class, "m_cbAdaptiveBrightness", "getM_cbAdaptiveBrightness()Landroid/widget/CheckBox;"),
            new ReflectiveHandle(AdaptiveBrightnessDialog.class, "m_tvNotSupportReason", "getM_tvNotSupportReason()Landroid/widget/TextView;"),
            new ReflectiveHandle(AdaptiveBrightnessDialog.class, "m_tvLevelText", "getM_tvLevelText()Landroid/widget/TextView;"),
            new ReflectiveHandle(AdaptiveBrightnessDialog.class, "m_bar", "getM_bar()Lcom/appyvet/rangebar/RangeBar;")
        };
        public static final Companion Companion = new Companion();
        public static final String TAG = AdaptiveBrightnessDialog.class.getName();

        public static final class Companion {
        }

        /**
         * Reads the bar's right pin as a value: tick start plus right index times tick interval.
         * For example, start 0, interval 5 and index 8 give 40.
         */
        public final float computeCurrentValue() {
            double start = getRangeBar().getTickStart();
            double current = getRangeBar().getRightIndex();
            float percent = (float)(start + (current * getRangeBar().getTickInterval()));
            return percent;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Saved state wins over the arguments, so edits made before a rotation are kept
            // instead of being reset to the values the dialog opened with.
            if (savedInstanceState == null) {
                savedInstanceState = getRequiredArgs();
            }
            adaptiveEnabled = savedInstanceState.getBoolean("a");
            brightnessPercent = savedInstanceState.getFloat("bp");
            brightnessAdjust = savedInstanceState.getFloat("ba");
            Context context = requireContext();
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.config_adaptive_brightness_action_dlg, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setView(view);
            // OK calls onClick on this dialog. Cancel has no listener and just closes, so nothing
            // is posted.
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, null);
            return builder.create();
        }

        @Override
        public final void setupViews() {
            CheckBox adaptiveBrightness = (CheckBox)adaptiveCheckbox.resolve(this, PROPERTIES[0]);
            adaptiveBrightness.setChecked(adaptiveEnabled);
            adaptiveBrightness.setOnCheckedChangeListener(new CheckChangeListener(0, this));
            RangeBar rangeBar = getRangeBar();
            // The bar is used with a single pin, and its right index is what computeCurrentValue
            // reads.
            rangeBar.setRangeBarEnabled(false);
            rangeBar.setOnRangeBarChangeListener(new androidx.core.view.inputmethod.TargetCallback(4, this));

            TextView notSupportReason = (TextView)notSupportReasonView.resolve(this, PROPERTIES[1]);
            String reason = BrightnessSetting.getUnsupportedReason(requireContext());
            // The explanation line appears only when BrightnessSetting reports a reason the
            // setting cannot be used; otherwise it is hidden.
            if (reason != null) {
                notSupportReason.setText(reason);
                notSupportReason.setVisibility(View.VISIBLE);
                notSupportReason.setOnClickListener(new ClickHandler(1, this));
            } else {
                notSupportReason.setVisibility(View.GONE);
            }
            // The pin is placed from the stored percent and the label is refreshed right after, so
            // both agree on first display.
            getRangeBar().setSeekPinByValue(brightnessPercent);
            updateLevelText();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Sends the fields as the listeners last set them, not a fresh reading of the bar.
            ListItemHolder.postEvent(tag, BundleKt.bundleOf(new Pair<>("a", adaptiveEnabled),
                    new Pair<>("bp", brightnessPercent), new Pair<>("ba", brightnessAdjust)
            ));
        }

        public final void updateLevelText() {
            TextView levelTextView = (TextView)this.levelTextView.resolve(this, PROPERTIES[2]);
            // Adding 0.5 before truncating rounds to the nearest whole percent: 39.6 becomes 40.1,
            // which is shown as "40%".
            levelTextView.setText(String.format(Locale.getDefault(), "%d%%",
                    (int) (computeCurrentValue() + 0.5f)));
        }

        public final RangeBar getRangeBar() {
            return (RangeBar)levelBar.resolve(this, PROPERTIES[3]);
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Writes the same three keys that onCreateDialog reads back.
            outState.putBoolean("a", adaptiveEnabled);
            outState.putFloat("bp", brightnessPercent);
            outState.putFloat("ba", brightnessAdjust);
        }
    }

    public AdaptiveBrightnessItem(Context context, LifecycleOwner lifecycleOwner, View itemView) {
        super(context, lifecycleOwner, itemView);
    }

    @Override
    public final void onItemClick2(ListItemHolder holder) {
        // Nothing opens unless the item is usable and the permission check passes.
        if (!isUsable() || !checkPermission()) {
            return;
        }
        BrightnessSetting action = (BrightnessSetting) item;
        // The keys match what the dialog reads, so it starts from the action's current values.
        ConfirmDialog.ShowHelper.show((AppBaseWnd) context, this, getTitleText().toString(),
                AdaptiveBrightnessDialog.TAG,
                new AdaptiveBrightnessDialog(), BundleKt.bundleOf(new Pair<>("a", action.autoBrightness),
                    new Pair<>("ba", action.adjBrightness), new Pair<>("bp", action.brightnessPercent)
        ));
    }

    @Override
    public final void onRestoreState(Bundle args) {
        // A null bundle is ignored and the action stays unchanged.
        if (args != null) {
            BrightnessSetting action = (BrightnessSetting) item;
            action.autoBrightness = args.getBoolean("a");
            // The adjustment is taken only while automatic brightness is on, and it is clamped to
            // -1..1, so 1.7 becomes 1. Otherwise the earlier adjustment is kept.
            if (action.autoBrightness) {
                action.adjBrightness = DeviceUtils.clamp(args.getFloat("ba"), -1F, 1F);
            }
            action.setPercent(args.getFloat("bp"));
            // Flags the profile as changed, then rebuilds the summary from the updated action.
            profile.dirty = true;
            setSummary(action.getDescription());
        }
    }
}
