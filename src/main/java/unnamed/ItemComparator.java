/*
 * Orders DocumentSource objects by length and then path, or by path and then length, with each key
 * optionally reversed or switched off. Both keys are read from two caller-supplied
 * MutableScatterMap caches and filled there on first use. Because of this, while the same maps are
 * reused, each source's getLength or getPath is read at most once.
 */
package unnamed;

import androidx.collection.MutableScatterMap;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
    // When set, lengths are compared before paths
    public final boolean ascending;
    // Length ordering: 0 disables it, a positive value reverses it
    public final int loc0;
    // Path ordering: 0 disables it, a positive value reverses it
    public final int loc1;
    public final MutableScatterMap timeCache;
    public final MutableScatterMap cache;

    /**
     * This constructor fixes the order to length alone, longest first: ascending puts length
     * before path, loc0 = 1 reverses it, and loc1 = 0 disables the path key.
     */
    public ItemComparator(MutableScatterMap timeCache, MutableScatterMap cache) {
        this.ascending = true;
        this.loc0 = 1;
        this.loc1 = 0;
        this.timeCache = timeCache;
        this.cache = cache;
    }

    @Override
    public final int compare(Object first, Object second) {
        DocumentSource source0 = (DocumentSource) first;
        DocumentSource source1 = (DocumentSource) second;
        int order = 0;
        if (ascending) {
            if (loc0 != 0) {
                order = compareByTime(source0, source1);
            }

            // The path key only breaks ties left by the length key.
            if (order == 0 && loc1 != 0) {
                order = compareByName(source0, source1);
            }

        } else {
            if (loc1 != 0) {
                order = compareByName(source0, source1);
            }

            if (order == 0 && loc0 != 0) {
                order = compareByTime(source0, source1);
            }
        }

        return order;
    }

    public final int compareByTime(DocumentSource source0, DocumentSource source1) {
        Long firstTime = (Long) this.timeCache.get(source0);
        // A missing entry reads as null, which triggers one getLength call whose result is cached.
        if (firstTime == null) {
            firstTime = source0.getLength();
            this.timeCache.set(source0, firstTime);
        }

        Long firstTime2 = (Long) this.timeCache.get(source1);
        if (firstTime2 == null) {
            firstTime2 = source1.getLength();
            this.timeCache.set(source1, firstTime2);
        }

        // With loc0 positive the arguments are swapped. Example: lengths 10 and 20 are compared as
        // (20, 10), so the longer source sorts first.
        return this.loc0 > 0 ? AppUtils.compareLongs(firstTime2.longValue(), firstTime.longValue()) : AppUtils.compareLongs(firstTime.longValue(), firstTime2.longValue());
    }

    public final int compareByName(DocumentSource source0, DocumentSource source1) {
        String path0 = (String) this.cache.get(source0);
        if (path0 == null) {
            String tmp = source0.getPath();
            if (tmp == null) {
                // A null path is cached as the empty string, so it is not re-read and sorts before
                // any non-empty path in natural order.
                tmp = "";
            }

            path0 = tmp;
            this.cache.set(source0, path0);
        }

        String path1 = (String) this.cache.get(source1);
        if (path1 == null) {
            String tmp = source1.getPath();
            if (tmp == null) {
                tmp = "";
            }

            path1 = tmp;
            this.cache.set(source1, tmp);
        }

        return this.loc1 > 0 ? path1.compareTo(path0) : path0.compareTo(path1);
    }
}
