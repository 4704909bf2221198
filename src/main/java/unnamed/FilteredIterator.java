/*
 * Iterates over only those elements of the source that the filterable's predicate accepts, looking
 * one element ahead. hasNext and next both call advance when the state is unknown. advance pulls
 * source elements until one passes or the source runs out. Removal is not supported.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteredIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
    public final Iterator sourceIterator;
    /**
     * -1 means the next element has not been looked up yet, 0 means the source is exhausted, and 1
     * means nextItem holds an accepted element.
     */
    public int state;
    public Object nextItem;
    public final FilteredIterable filterable;

    public FilteredIterator(FilteredIterable iterable) {
        this.filterable = iterable;
        this.sourceIterator = iterable.source.iterator();
        this.state = -1;
    }

    @Override
    public boolean hasNext() {
        if (state == -1) {
            advance();
        }
        return state == 1;
    }

    @Override
    public Object next() {
        if (state == -1) {
            advance();
        }
        if (state == 0) {
            throw new NoSuchElementException();
        } else {
            Object item = nextItem;
            // Clearing the slot drops the reference, and resetting the state to -1 makes the next
            // call look ahead again.
            nextItem = null;
            state = -1;
            return item;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public void advance() {
        while (true) {
            if (sourceIterator.hasNext()) {
                Object item = sourceIterator.next();
                // The predicate must return a non-null Boolean, because a null result fails on
                // unboxing.
                boolean predicateResult = (Boolean) filterable.predicate.apply(item);
                if (!predicateResult) {
                    continue;
                }

                nextItem = item;
                state = 1;
                return;
            }

            state = 0;
            return;
        }
    }
}
