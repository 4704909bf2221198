/*
 * A two-item list field that maps "turn on" to 1 and "turn off" to 0 and stores the choice in an
 * OnOffAction's on flag. Selecting an item marks the profile as modified.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.Action;
import unnamed.OnOffAction;
import unnamed.Profile;

public class OnOffListActionField extends BaseListActionField {

    public OnOffListActionField(Context context, View contentView) {
        super(context, contentView);

        final CharSequence[] entries = new CharSequence[] {
            context.getString(R.string.turn_on),
            context.getString(R.string.turn_off)
        };
        // Values pair with the labels by position: index 0 holds 1 (on) and index 1 holds 0 (off).
        setEntries(entries, new int[] {1, 0});
    }

    @Override
    protected void onItemSelected(int pos) {
        ((OnOffAction) action).setOn(valueAt(pos) == 1);
        profileRef.modified = true;
    }

    @Override
    public void bind(Action act, Profile prof) {
        super.bind(act, prof);
        // The boolean is turned back into 1 or 0 so it can be found among the entry values.
        selectIndex(indexOfValue(((OnOffAction) action).isOn() ? 1 : 0));
    }
}
