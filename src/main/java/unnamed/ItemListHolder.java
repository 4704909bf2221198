/*
 * Holds one untyped list, created empty by the constructor.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemListHolder {

    public ItemListHolder() {
        items = new ArrayList<>();
    }

    public final ArrayList items;
}
