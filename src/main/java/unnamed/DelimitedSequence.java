package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;

/**
 * The ranges of input between the matches that getNextMatch finds, searching from startIndex on.
 * getNextMatch gets (input, search index) and answers (match index, match length) or null. With a
 * positive limit, range number limit takes the rest of the input.
 */
public final class DelimitedSequence<T> implements Iterable<T> {
    public final CharSequence input;
    public final int startIndex;
    public final int limit;
    public final Function2 getNextMatch;

    public DelimitedSequence(CharSequence input, int startIndex, int limit, Function2 getNextMatch) {
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.getNextMatch = getNextMatch;
    }

    @Override
    public Iterator<T> iterator() {
        final ArrayList<IntRange> ranges = new ArrayList<>();
        int start = Math.max(0, Math.min(startIndex, input.length()));
        int search = start;
        while (true) {
            final boolean last = (limit > 0 && ranges.size() + 1 >= limit) || search > input.length();
            final Pair match = last ? null : (Pair) getNextMatch.invoke(input, search);
            if (match == null) {
                ranges.add(new IntRange(start, input.length() - 1, 1));
                return (Iterator<T>) (Iterator) ranges.iterator();
            }
            final int index = ((Number) match.getFirst()).intValue();
            final int length = ((Number) match.getSecond()).intValue();
            ranges.add(new IntRange(start, index - 1, 1));
            start = index + length;
            // An empty match moves the search on by one, so it can't match at the same place again.
            search = start + (length == 0 ? 1 : 0);
        }
    }
}
