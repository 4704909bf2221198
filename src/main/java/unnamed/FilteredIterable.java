/*
 * Lazy filtered view over an ElementSource: each iterator() call returns a fresh FilteredIterator
 * over the source, yielding only accepted elements.
 */
package unnamed;

import java.util.Iterator;

public final class FilteredIterable<T> implements ElementSource<T> {
    public final ElementSource<T> source;
    public final Transform<T, Boolean> predicate;

    public FilteredIterable(ElementSource<T> source, Transform predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
        return new FilteredIterator(this);
    }
}
