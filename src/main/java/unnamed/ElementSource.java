/*
 * Contract for any type that can hand out an iterator over its elements.
 */
package unnamed;

import java.util.Iterator;

public interface ElementSource<T> {

    Iterator<T> iterator();

}
