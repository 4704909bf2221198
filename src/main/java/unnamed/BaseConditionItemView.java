/*
 * Binds one condition of a profile to a list row and opens its editor when the row is tapped.
 * bindRule must run first: it stores the rule and profile that setSummary, checkPermissions and
 * onItemClick2 read, sets canEdit from the rule's support, and fills the title, summary and
 * highlighted state. A tap passes three gates in order: the host window must be visible, the
 * profile's permissions must be granted, and the rule must still be in profile.conds. Only then is
 * the configuration screen started for a result.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Collection;

public abstract class BaseConditionItemView extends BaseViewHolder implements ListItemHolder.OnItemClickListener {
    public ConditionBase rule;
    public Profile profile;
    /**
     * Set in bindRule from rule.isSupported(); when false, setSummary shows the default action's
     * description instead of the rule's own summary.
     */
    public boolean canEdit;

    public BaseConditionItemView(Context context, LifecycleOwner alo, View view) {
        super(context, alo, view);
    }

    public void bindRule(ConditionBase rule, Profile profile) {
        this.rule = rule;
        this.profile = profile;
        setClickListener(this);
        canEdit = rule.isSupported();
        titleView.setEnabled(canEdit);
        summaryView.setEnabled(canEdit);
        // An unsupported rule whose default action needs a privilege keeps its summary enabled, so
        // that text stays active while the title stays greyed.
        if (!canEdit) {
            ConditionBase rule2 = this.rule;
            boolean hasPurchase = (rule2 == null ? null : rule2).getDefaultAction().needsPrivilege();
            if (hasPurchase) {
                summaryView.setEnabled(true);
            }
        }

        // When session data exists and the signature hash comes back null, both launch flags are
        // cleared under the LaunchFlags lock.
        if (null != AppSession.getInstance().data) {
            BaseApp ctx = BaseApp.getInstance();
            String signature = ColorUtilsHelper.sha1Hex(AppSession.getInstance().getSignatureBytes(ctx));

            if (null == signature) {
                synchronized (LaunchFlags.class) {
                    LaunchFlags launchFlags = LaunchFlags.instance;
                    launchFlags.started.set(false);
                    launchFlags.finished.set(false);
                    UnitValue unitValue = UnitValue.INSTANCE;
                }
            }
        }

        String name = rule.getTitle();
        setTitle(name);

        // Finds the rule's position by identity, not equals. If the loop ends without a match, i
        // equals the collection size and becomes -1. Example: with three conditions and this rule
        // second, i is 1.
        Collection<ConditionBase> rules = profile.conds;
        int i = 0;
        for (ConditionBase r : rules) {
            if (r == rule) {
                break;
            }
            ++i;
        }
        if (i == rules.size()) {
            i = -1;
        }
        recordOnceWithIndex(i, name);

        // This call also sets the highlight from isValid, so the next line repeats the same state.
        setSummary(rule.getSummary());

        setHighlighted(!rule.isValid());
    }

    @Override
    public final void setSummary(String summary) {
        if (null == rule) {
            super.setSummary(summary);
            return;
        }
        // Only a non-empty description replaces the summary; an empty one leaves the caller's text
        // in place.
        if (!canEdit) {
            String s = rule.getDefaultAction().describe(context);
            if (s.length() > 0) {
                summary = s;
            }
        }
        super.setSummary(summary);
        {
            ConditionBase rule2 = rule;
            boolean hasPurchase = (rule2 == null ? null : rule2).isValid();
            // The inactive state follows rule.isValid() every time the summary changes.
            setHighlighted(!hasPurchase);
        }
    }

    /**
     * Looks up the permissions collected for this profile's id; when they are not granted it shows
     * an error dialog and returns false, which stops onItemClick2.
     */
    public final boolean checkPermissions() {
        CoreApp ctx = (CoreApp) BaseApp.getInstance();
        Profile profile2 = profile;
        PermissionSet pset = ctx.collectProfileData((profile2 == null ? null : profile2).id);
        if (!pset.areGranted(context)) {
            DialogHostFragment.showIfActivity(context, context.getString(R.string.bl_error), context.getString(R.string.dlg_no_permissions_desc));
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick2(ListItemHolder itemHolder) {
        if (!isHostVisible()) {
            return;
        }
        if (!checkPermissions()) {
            return;
        }

        Profile profile2 = profile;
        if (profile2 == null) {
            profile2 = null;
        }
        ConditionBase rule2 = rule;
        if (rule2 == null) {
            rule2 = null;
        }
        int i = 0;
        for (ConditionBase r : profile2.conds) {
            if (r == rule2) {
                break;
            }
            ++i;
        }
        if (i == profile2.conds.size()) {
            i = -1;
        }

        // A rule no longer in the profile's list opens nothing.
        if (i < 0) {
            return;
        }

        AppBaseWnd act = (AppBaseWnd) context;
        Profile profile3 = this.profile;
        if (profile3 == null) {
            profile3 = null;
        }
        long profileId = profile3.id;
        Intent intent = new Intent(act, ConfigConditionWnd.class);
        // The extra keyed as a rule id carries the profile id; together with the condition index
        // it locates the condition to edit. The result comes back to the host window under request
        // code 500.
        intent.putExtra(ConfigConditionWnd.RULE_ID_EXTRA, profileId);
        intent.putExtra(ConfigConditionWnd.CONDITION_INDEX_EXTRA, i);
        act.startActivityForResult(intent, 500);
    }

    /**
     * False when the context is not an AppBaseWnd, so rows hosted anywhere else never react to
     * taps.
     */
    public final boolean isHostVisible() {
        if (!(context instanceof AppBaseWnd)) {
            return false;
        }
        AppBaseWnd base = (AppBaseWnd) context;
        return base.IsVisible() && !base.IsWndInvalid();
    }
}
