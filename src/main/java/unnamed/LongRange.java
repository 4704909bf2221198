/*
 * A range of longs with a step fixed at 1 that hands out LongRangeIterator instances over first
 * and last.
 */
package unnamed;

import java.util.Iterator;

public class LongRange implements Iterable<Long>, RangeMarker {

    public final long first;

    public final long last;
    
    public final long step = 1;

    public LongRange(long start, long end) {
        this.first = start;
        // With step 1 every remainder is 0, so difference is 0 and last equals end: new
        // LongRange(3, 7) keeps 7. When start is not below end, end is stored as given.
        if (start < end) {
            // align the end to the step
            long endRemainder = end % step;
            if (endRemainder < 0L) {
                endRemainder += step;
            }
            long startRemainder = start % step;
            if (startRemainder < 0L) {
                startRemainder += step;
            }
            long difference = (endRemainder - startRemainder) % step;
            end -= difference < 0L ? difference + step : difference;
        }

        this.last = end;
    }

    @Override
    public final Iterator<Long> iterator() {
        return new LongRangeIterator(first, last, step);
    }

}
