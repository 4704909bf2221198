package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

/**
 * Taps on the drawer's menu rows: the drawer closes and the tapped item goes to the window's
 * onMenuItemClicked.
 */
public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final AppDrawerWindow window;

    public MenuItemClickListener(AppDrawerWindow window) {
        this.window = window;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer header takes list position 0, so list positions are one ahead of the menu's.
        final MenuItem item = window.menuAdapter.getItem(position - window.menuList.getHeaderViewsCount());
        if (item == null) {
            return;
        }
        window.drawerLayout.closeDrawer(window.leftDrawer);
        window.onMenuItemClicked(item);
    }
}
