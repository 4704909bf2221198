package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

/**
 * Two-choice condition row for a boolean flag of the bound condition. mode 0 offers On/Off, mode 1
 * Yes/No; the first entry means true. Subclasses read and write the flag.
 */
public abstract class LifecycleView extends ListChoiceField {
    public final int mode;
    public ConditionBase condition;

    public LifecycleView(Context context, LifecycleOwner owner, View view, int mode) {
        super(context, owner, view);
        this.mode = mode;
        entries = new CharSequence[] {context.getString(mode == 0 ? R.string.on : R.string.bl_yes),
                context.getString(mode == 0 ? R.string.off : R.string.bl_no)};
        values = new int[] {1, 0};
    }

    public abstract boolean isChecked();

    public abstract void setChecked(boolean checked);

    public final void applyValue(boolean value) {
        setChecked(value);
    }

    public final void bind(ConditionBase cond, Profile profile) {
        condition = cond;
        bindRule(cond, profile);
        selectedIndex = isChecked() ? 0 : 1;
    }
}
