/*
 * A list field that pairs four location-mode labels with the Settings.Secure location-mode
 * constants. Picking an item stores the paired constant in the action and flags the profile as
 * modified, and bind selects the item whose value matches the stored mode. The static getLabel
 * gives the same label-for-value lookup without a field instance.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.Action;
import unnamed.LocationModeAction;
import unnamed.Profile;

public class LocationModeActionField extends BaseListActionField {

    public LocationModeActionField(Context context, View contentView) {
        super(context, contentView);

        // The order must match getLabels position by position. getLabel builds the same array
        // again, so both must change together.
        int[] vals = new int[]{Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, Settings.Secure.LOCATION_MODE_BATTERY_SAVING,
            Settings.Secure.LOCATION_MODE_SENSORS_ONLY, Settings.Secure.LOCATION_MODE_OFF};
        setEntries(getLabels(context), vals);
    }

    @Override
    protected void onItemSelected(int pos) {
        ((LocationModeAction) action).mode = valueAt(pos);
        profileRef.modified = true;
    }

    @Override
    public void bind(Action act, Profile prof) {
        super.bind(act, prof);
        // super.bind has to run first because it sets action, and the stored mode is then looked
        // up by value to find its index.
        selectIndex(indexOfValue(((LocationModeAction) action).mode));
    }

    public static CharSequence getLabel(Context context, int value) {
        CharSequence[] labels = getLabels(context);
        int[] vals = new int[]{Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, Settings.Secure.LOCATION_MODE_BATTERY_SAVING,
            Settings.Secure.LOCATION_MODE_SENSORS_ONLY, Settings.Secure.LOCATION_MODE_OFF};
        return findEntryByValue(labels, vals, value);
    }

    private static CharSequence[] getLabels(Context context) {
        return new CharSequence[]{context.getString(R.string.high_accuracy),
            context.getString(R.string.battery_saving),
            context.getString(R.string.device_only),
            context.getString(R.string.off)};
    }
}
