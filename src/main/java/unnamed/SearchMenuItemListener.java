/*
 * Ties a search menu item to a Worker. Expanding the search hides the other visible menu items and
 * calls finish, and typed text goes to report. Collapsing, when the callback allows it, restores
 * exactly the items that were hidden and calls start.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.collection.MutableScatterSet;

public final class SearchMenuItemListener implements MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {
    public final Worker callback;
    public final MenuItem searchItem;
    public MutableScatterSet<MenuItem> hiddenItems;
    public final Menu menu;
    public SearchView searchView;

    public SearchMenuItemListener(final Menu menu, final MenuItem searchItem, final Worker callback) {
        this.menu = menu;
        this.searchItem = searchItem;
        this.callback = callback;
        // Listeners are attached only when the menu, the item and its SearchView action view all
        // exist; otherwise the object does nothing.
        if (menu != null && searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            this.searchView = searchView;
            if (searchView != null) {
                searchItem.setOnActionExpandListener(this);
                searchView.setOnQueryTextListener(this);
            }
        }
    }

    @Override
    public final boolean onMenuItemActionCollapse(final MenuItem menuItem) {
        final Worker callback = this.callback;
        // Collapse is allowed only while callback.isCancelled() is true; returning false keeps the
        // search view expanded.
        if (callback.isCancelled()) {
            final SearchView searchView = this.searchView;
            if (searchView != null) {
                // Clears the query without submitting it before the other items come back.
                searchView.setQuery(null, false);
            }
            callback.start();
            this.setItemsVisible(true);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onQueryTextChange(final String newText) {
        // The typed text goes to the callback as it changes.
        this.callback.report(newText);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit handling to SearchView's default behaviour.
        return false;
    }

    @Override
    public final boolean onMenuItemActionExpand(final MenuItem menuItem) {
        this.callback.finish();
        this.setItemsVisible(false);
        return true;
    }

    /**
     * Hiding records only the items visible at that moment, and never the search item itself.
     * Showing again restores those items and leaves any item that was hidden beforehand still
     * hidden.
     */
    public final void setItemsVisible(boolean visible) {
        final Menu menu = this.menu;
        int i = 0;
        if (visible) {
            final MutableScatterSet<MenuItem> hiddenItems = this.hiddenItems;
            if (hiddenItems != null) {
                while (i < menu.size()) {
                    final MenuItem item = menu.getItem(i);
                    if (item != null && hiddenItems.contains(item)) {
                        item.setVisible(true);
                    }
                    i++;
                }
                // Clearing the record makes a repeated show call do nothing.
                this.hiddenItems = null;
            }
        } else {
            // A fresh set on each hide drops the record of any earlier hide that was not yet
            // restored.
            this.hiddenItems = new MutableScatterSet<MenuItem>();
            for (int j = 0; j < menu.size(); ++j) {
                final MenuItem item2 = menu.getItem(j);
                if (item2 != null && item2 != this.searchItem) {
                    if (!item2.isVisible()) {
                        continue;
                    }
                    this.hiddenItems.add(item2);
                    item2.setVisible(false);
                }
            }
        }
    }
}
