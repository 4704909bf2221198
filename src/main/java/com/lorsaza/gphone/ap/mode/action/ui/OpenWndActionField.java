/*
 * Rather than editing the action inline, a click opens ConfigActionWnd for the bound action. The
 * window is addressed by the profile id and by the action's position in the profile's action list,
 * which is worked out on each click.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;

import java.util.Iterator;

import unnamed.Action;
import unnamed.BaseActivity;
import unnamed.Profile;

public final class OpenWndActionField extends BaseClickActionField {

    public OpenWndActionField(Context context, View contentView) {
        super(context, contentView);
    }

    @Override
    public void onFieldClick(BaseField field) {
        if (!isTargetWndReady()) {
            return;
        }
        if (!checkPermission()) {
            return;
        }

        // find out the index of the action regard to the mode
        final int index;
        {
            final Profile prof = profileRef;
            final Action act = action;
            // A linear scan that compares references with ==, not equals, so it finds this exact
            // bound instance. The first match gives the index; for example, the third action in
            // the list gives index 2.
            final Iterator<Action> it = prof.actions.iterator();
            int i = 0;
            boolean found = false;
            while (it.hasNext()) {
                final Action item = it.next();
                if (item == act) {
                    found = true;
                    break;
                }
                ++i;
            }
            // If the action is no longer in the profile's list, the click does nothing.
            if (!found) {
                return;
            }
            index = i;
        }

        // open the action configuration window
        ConfigActionWnd.start(((BaseActivity) context), profileRef.id, index);
    }
}
