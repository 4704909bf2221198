/*
 * A list field for the ringer mode. It pairs labels with the AudioManager ringer constants plus
 * two extra mode values, and it shows only the modes RingerModeAction reports as supported. The
 * field uses this filtered list, while the static getLabel always uses the full five-entry list,
 * so a stored mode the device lacks still gets a label.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.Action;
import unnamed.Profile;
import unnamed.RingerModeAction;

public final class RingerModeActionField extends BaseListActionField {

    public RingerModeActionField(Context context, View contentView) {
        super(context, contentView);

        // false means the list is filtered by what the device supports.
        setEntries(getLabels(context, false), getValues(false));
    }

    @Override
    protected void onItemSelected(int pos) {
        ((RingerModeAction) action).ringerMode = valueAt(pos);
        profileRef.modified = true;
    }

    @Override
    public void bind(Action act, Profile prof) {
        super.bind(act, prof);
        selectIndex(indexOfValue(((RingerModeAction) action).ringerMode));
    }

    public static CharSequence getLabel(Context context, int value) {
        CharSequence[] labels = getLabels(context, true);
        return findEntryByValue(labels, getValues(true), value);
    }

    /**
     * There are three tiers: all five modes when getAll is set or alarms-only is supported, four
     * when priority-only is supported, and otherwise three. Alarms-only is checked first, so that
     * tier also includes priority-only without checking supportsPriorityOnly.
     */
    public static CharSequence[] getLabels(Context context, boolean getAll) {
        if (getAll || RingerModeAction.supportsAlarmsOnly()) {
            return new CharSequence[] {
                context.getString(R.string.normal),
                context.getString(R.string.vibrate),
                context.getString(R.string.silent),
                context.getString(R.string.priority_only),
                context.getString(R.string.alarms_only)
            };
        } else if (RingerModeAction.supportsPriorityOnly()) {
            return new CharSequence[] {
                context.getString(R.string.normal),
                context.getString(R.string.vibrate),
                context.getString(R.string.silent),
                context.getString(R.string.priority_only)
            };
        }
        return new CharSequence[] {
            context.getString(R.string.normal),
            context.getString(R.string.vibrate),
            context.getString(R.string.silent)
        };
    }

    /**
     * Must mirror getLabels tier by tier, with the same conditions, length and order, because
     * labels and values pair by position.
     */
    private static int[] getValues(boolean getAll) {
        // 3: priority only, 4: alarms only
        if (getAll || RingerModeAction.supportsAlarmsOnly()) {
            return new int[]{
                AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_SILENT,
                3, 4};
        } else if (RingerModeAction.supportsPriorityOnly()) {
            return new int[]{
                AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_SILENT,
                3};
        }
        return new int[]{
            AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE,
            AudioManager.RINGER_MODE_SILENT};
    }
}
