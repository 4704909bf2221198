/*
 * Drawer toggle that redraws the host window's options menu each time the drawer finishes opening
 * or closing, so menu items can match the drawer state. The drawer_open and drawer_close strings
 * serve as the toggle's accessibility descriptions.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.appdrawer.blBaseDrawerLayout;

public final class DrawerToggleHelper extends ActionBarDrawerToggle {
    public final AppDrawerWindow host;

    /**
     * The host window gets the menu refresh; the activity and drawer layout are handed to the base
     * toggle.
     */
    public DrawerToggleHelper(final AppDrawerWindow act, Activity activity, blBaseDrawerLayout dl) {
        super(activity, dl, R.string.drawer_open, R.string.drawer_close);
        host = act;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        host.invalidateOptionsMenu();
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        host.invalidateOptionsMenu();
    }
}
