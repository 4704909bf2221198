/*
 * A two-item list field that chooses between reboot and shutdown for a RebootAction. It stores the
 * choice as the action's reboot flag and marks the profile as modified.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.Action;
import unnamed.Profile;
import unnamed.RebootAction;

public class RebootOneShotActionField extends BaseListActionField {

    public RebootOneShotActionField(Context context, View contentView) {
        super(context, contentView);

        final CharSequence[] entries = new CharSequence[] {
            context.getString(R.string.reboot),
            context.getString(R.string.shutdown)
        };
        // 1 stands for reboot and 2 for shutdown. onItemSelected and bind both turn the boolean
        // into these two values and back.
        setEntries(entries, new int[] {1, 2});
    }

    @Override
    protected void onItemSelected(int pos) {
        ((RebootAction) action).reboot = valueAt(pos) == 1;
        profileRef.modified = true;
    }

    @Override
    public void bind(Action act, Profile prof) {
        super.bind(act, prof);
        selectIndex(indexOfValue(((RebootAction) action).reboot ? 1 : 2));
    }
}
