/*
 * A list field for the preferred radio network mode. Its labels and values both depend on the
 * phone type reported by NetworkModeUtil. There are three choices, from the widest set of networks
 * down to a single one, and the chosen value is stored in the action's networkMode. Labels and
 * values are rebuilt from the phone type on every call, both for the field and for the static
 * getLabel.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

import unnamed.Action;
import unnamed.NetworkModeUtil;
import unnamed.Profile;
import unnamed.RadioNetworkModeAction;

public class RadioNetworkModeActionField extends BaseListActionField {

    public RadioNetworkModeActionField(Context context, View contentView) {
        super(context, contentView);
        // getLabels and getValues each read the phone type on their own, so the labels and values
        // line up only while the phone type stays the same.
        setEntries(getLabels(context), getValues());
    }

    @Override
    protected void onItemSelected(int pos) {
        ((RadioNetworkModeAction) action).networkMode = valueAt(pos);
        profileRef.modified = true;
    }

    @Override
    public void bind(Action act, Profile prof) {
        super.bind(act, prof);
        selectIndex(indexOfValue(((RadioNetworkModeAction) action).networkMode));
    }

    public static CharSequence getLabel(Context context, int value) {
        final CharSequence[] labels = getLabels(context);
        final int[] vals = getValues();
        return findEntryByValue(labels, vals, value);
    }

    private static CharSequence[] getLabels(Context context) {
        // get supported network type first
        final int networkMode = NetworkModeUtil.getPhoneType();
        final CharSequence[] labels;
        // For phone type 2 the lowest tier is named with the 1x string; any other type uses the 2g
        // string. Either way the order is three networks, then two, then one.
        if (networkMode == 2) {
            // 4g/3g/1x networks
            labels = new CharSequence[]{
                String.format(Locale.US, "%s/%s/%s", context.getString(R.string.prefer_net_4g),
                    context.getString(R.string.prefer_net_3g),
                    context.getString(R.string.prefer_net_1x)),
                String.format(Locale.US, "%s/%s", context.getString(R.string.prefer_net_3g),
                    context.getString(R.string.prefer_net_1x)),
                context.getString(R.string.prefer_net_1x)};
        } else {
            // 4g/3g/2g networks
            labels = new CharSequence[]{
                String.format(Locale.US, "%s/%s/%s", context.getString(R.string.prefer_net_4g),
                    context.getString(R.string.prefer_net_3g),
                    context.getString(R.string.prefer_net_2g)),
                String.format(Locale.US, "%s/%s", context.getString(R.string.prefer_net_3g),
                    context.getString(R.string.prefer_net_2g)),
                context.getString(R.string.prefer_net_2g)};
        }

        return labels;
    }

    private static int[] getValues() {
        // get supported network type first
        final int networkMode = NetworkModeUtil.getPhoneType();

        // Arguments 4, 3 and 2 give values in the same order as the three labels, so position 0
        // pairs with the three-network label.
        return new int[]{NetworkModeUtil.getNetworkMode(networkMode, 4), NetworkModeUtil.getNetworkMode(networkMode, 3),
            NetworkModeUtil.getNetworkMode(networkMode, 2)};
    }
}
