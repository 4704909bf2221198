package unnamed;

import java.util.ListIterator;

/**
 * Implementations reorder content in place through the given list iterator.
 */
public interface Reorderable {
    void reorder(ListIterator<Content> listIterator);
}
