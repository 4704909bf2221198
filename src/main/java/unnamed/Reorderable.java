/*
 * Contract for objects that reorder animation content items through a list iterator.
 */
package unnamed;

import java.util.ListIterator;
import com.airbnb.lottie.animation.content.Content;

public interface Reorderable {
    void reorder(ListIterator<Content> listIterator);
}
