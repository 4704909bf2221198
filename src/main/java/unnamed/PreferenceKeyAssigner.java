/*
 * Per-preference action that PreferenceTreeUtil.applyRecursive runs with each preference, its
 * index in the parent and its nesting level. It can force icon-space reservation and gives unkeyed
 * categories a generated key. It also limits how many children a crowded category shows at first.
 * Nested screens are wired to reopen the owning activity with their key.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import kotlin.Unit;

public final class PreferenceKeyAssigner extends Lambda implements TriFunction {
    public final boolean $applyState;
    public final boolean $stateValue;
    public final int $maxDepth;
    public final FragmentActivity this$0;

    public PreferenceKeyAssigner(boolean z, boolean z2, int i, FragmentActivity activity) {
        super(3);
        this.$applyState = z;
        this.$stateValue = z2;
        this.$maxDepth = i;
        this.this$0 = activity;
    }

    @Override // unnamed.TriFunction
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Preference preference = (Preference) obj;
        int index = ((Number) obj2).intValue();
        int level = ((Number) obj3).intValue();
        // This runs only when applyState is set. It sets the icon space only when the value
        // actually changes.
        if (this.$applyState && preference.isIconSpaceReserved() != this.$stateValue) {
            preference.setIconSpaceReserved(this.$stateValue);
        }
        if (preference instanceof PreferenceCategory) {
            // The key depends only on level and index; for example, index 2 at level 1 gives
            // "_pref_cat_1_2_".
            if (!preference.hasKey()) {
                // A category without a key gets one built from its level and position.
                Preference preference2 = (PreferenceCategory) preference;
                preference2.setKey("_pref_cat_" + level + "_" + index + "_");
            }
            PreferenceTreeUtil util = PreferenceTreeUtil.INSTANCE;
            PreferenceGroup group = (PreferenceGroup) preference;
            util.getClass();
            // Counts the visible children.
            int i = group.getPreferenceCount();
            int count = 0;
            for (int i2 = 0; i2 < i; i2++) {
                if (group.getPreference(i2).isVisible()) {
                    count++;
                }
            }
            // $maxDepth is used as the number of children left expanded. Example: with $maxDepth
            // 3, five visible children give 4 > 3, so the category starts with 3 shown. Four
            // visible children give 3 > 3, which is false, so all stay shown.
            if (count - 1 > this.$maxDepth) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                int i3 = this.$maxDepth;
                preferenceCategory.setInitialExpandedChildrenCount(i3);
            }
        }
        // Level-0 screens are skipped. Only nested screens that lack an intent and have a
        // non-null, non-empty key get one.
        if (level != 0 && (preference instanceof PreferenceScreen)) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
            if (preferenceScreen.getIntent() == null) {
                String str = preferenceScreen.getKey();
                boolean z = false;
                if (str != null) {
                    if (str.length() == 0) {
                        z = true;
                    }
                    if (!z) {
                        // Nested screens reopen this activity with the screen's key.
                        FragmentActivity activity = this.this$0;
                        // The intent targets the activity's own runtime class and carries the
                        // screen key under EXTRA_PREF_KEY.
                        Intent intent = new Intent(activity, activity.getClass());
                        intent.putExtra(PreferenceTreeUtil.EXTRA_PREF_KEY, str);
                        preferenceScreen.setIntent(intent);
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
