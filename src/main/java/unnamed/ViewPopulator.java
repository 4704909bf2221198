/*
 * Callback that fills a list row's view for the item at a given position.
 */
package unnamed;

import android.view.View;

public interface ViewPopulator {
    public void Populate(int position, View view, ListItem item);
}
