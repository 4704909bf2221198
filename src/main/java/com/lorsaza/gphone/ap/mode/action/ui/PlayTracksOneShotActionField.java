/*
 * A list field for a play-tracks action with three choices: play, play next and pause. Each choice
 * stores its paired integer in the action's keyCode, and bind selects the entry matching the
 * stored keyCode. The static getLabel repeats the same pairing for lookups.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.Action;
import unnamed.PlayTracksAction;
import unnamed.Profile;

public final class PlayTracksOneShotActionField extends BaseListActionField {

    public PlayTracksOneShotActionField(Context context, View contentView) {
        super(context, contentView);

        // The three values pair with the play, play next and pause labels by position. getLabel
        // repeats this array, so both places must change together.
        setEntries(getLabels(context), new int[] {126, 87, 127});
    }

    @Override
    protected void onItemSelected(int pos) {
        ((PlayTracksAction) action).keyCode = valueAt(pos);
        profileRef.modified = true;
    }

    @Override
    public void bind(Action act, Profile prof) {
        super.bind(act, prof);
        selectIndex(indexOfValue(((PlayTracksAction) action).keyCode));
    }

    /**
     * Builds the labels and values again on each call and returns the label paired with value.
     */
    public static CharSequence getLabel(Context context, int value) {
        CharSequence[] labels = getLabels(context);
        int[] vals = new int[] {126, 87, 127};
        return findEntryByValue(labels, vals, value);
    }

    private static CharSequence[] getLabels(Context context) {
        return new CharSequence[]{context.getString(R.string.play),
            context.getString(R.string.play_next),
            context.getString(R.string.pause)};
    }
}
