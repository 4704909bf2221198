/*
 * String search helpers: finding a substring or character, optionally ignoring case or searching
 * backwards, splitting on delimiters, taking the text after a delimiter, and trimming blanks. Most
 * lookups reach indexOfString, which uses String.indexOf for a case-sensitive search on a String
 * receiver. Every other case falls back to indexOfInternal, which walks an index progression and
 * tests each position with String.regionMatches or regionMatchesImpl. The int flags arguments are
 * bitmasks that replace optional arguments with defaults. split has a direct loop for one
 * non-empty delimiter and otherwise reads ranges from a DelimitedSequence.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import kotlin.ranges.IntProgression;

public class StringSearchKt extends StringUtils2 {
    /**
     * Wraps the delimiters in a list for a StringMatchFinder and returns a DelimitedSequence over
     * receiver that starts at index 0 and carries the given limit.
     */
    public static DelimitedSequence delimitedRanges(
            final CharSequence receiver, final String[] delimiters,
            boolean ignoreCase, int limit) {
        // A negative limit is rejected before any sequence is built.
        if (limit < 0) {
            throw new IllegalArgumentException(StringUtils.concat(
                    "Limit must be non-negative, but was ", limit));
        }

        return new DelimitedSequence(
                receiver,
                0,
                limit,
                new StringMatchFinder(Arrays.asList(delimiters), ignoreCase));
    }

    /**
     * flags 2 makes the search start at 0, and ignoreCase stays false, so the match is
     * case-sensitive, e.g. contains("abc", "bc") finds index 1 and returns true.
     */
    public static boolean contains(String receiver, String other) {
        return (other instanceof String)
                ? (indexOfStringDefaults(receiver, other, 0, false, 2) >= 0)
                : (indexOfInternal(receiver, other, 0, receiver.length(), false, false) >= 0);
    }

    public static String substringAfter(String receiver, String delimiter) {
        // flags 6 sets both bits: the search starts at 0 and is case-sensitive.
        final int index = indexOfStringDefaults(receiver, delimiter, 0, false, 6);
        // The slice starts just past the match, e.g. "a=b=c" with "=" matches at 1 and returns
        // "b=c". Without a match the receiver is returned unchanged.
        return (index != -1) ? receiver.substring(index + delimiter.length(), receiver.length()) : receiver;
    }

    public static List split(final String receiver, final String[] delimiters) {
        // Only a single non-empty delimiter takes this loop; several delimiters or an empty one go
        // through the range sequence below.
        if (delimiters.length == 1) {
            final String delimiter = delimiters[0];

            if (delimiter.length() != 0) {
                final ArrayList<String> result = new ArrayList<String>(10);
                int startIndex = 0;

                int nextIndex = indexOfString(startIndex, receiver, delimiter, false);
                if (nextIndex != -1) {
                    // Each piece ends at a match and the next search resumes just past the
                    // delimiter, e.g. "a,b,,c" on "," matches at 1, 3 and 4 and gives a, b, an
                    // empty string, c.
                    do {
                        result.add(receiver.subSequence(startIndex, nextIndex).toString());
                        startIndex = nextIndex + delimiter.length();
                        nextIndex = indexOfString(startIndex, receiver, delimiter, false);
                    } while (nextIndex != -1);

                    // The tail after the last match is added even when empty, so "a," yields "a"
                    // and "".
                    result.add(receiver.subSequence(startIndex, receiver.length()).toString());
                    return result;
                }
                else {
                    // No occurrence gives a one-element list holding the whole input.
                    return Collections.singletonList(receiver.toString());
                }
            }
        }

        final DelimitedSequence<IntRange> rangesSequence = delimitedRanges(receiver, delimiters, false, 0);

        final ArrayList<String> resultList = new ArrayList<String>(10);

        final Iterator<IntRange> it = rangesSequence.iterator();
        while (it.hasNext()) {
            final IntProgression item = it.next();

            // The + 1 turns the range's inclusive last index into subSequence's exclusive end.
            resultList.add(receiver.subSequence(item.getFirst(), item.getLast() + 1).toString());
        }

        return resultList;
    }

    public static int lastIndexOf(String receiver, String string, int flags) {
        final int index;
        // With bit 2 the backward search starts at the last character, e.g. "abab" and "ab" start
        // at 3 and return 2. Without it the start is 0, so only a match at index 0 can be found.
        if ((flags & 2) != 0) {
            index = lastIndex(receiver);
        }
        else {
            index = 0;
        }

        return (receiver instanceof String)
                ? receiver.lastIndexOf(string, index)
                : indexOfInternal(receiver, string, index, 0, false, true);
    }

    /**
     * Compares the first length chars of receiver with other starting at startIndex. It returns
     * false when startIndex is negative, when receiver is shorter than length, or when other lacks
     * length chars from startIndex.
     */
    public static final boolean regionMatchesImpl(
            CharSequence receiver, CharSequence other, int startIndex,
            int length, boolean ignoreCase) {
        if (startIndex < 0
                || (receiver.length() - length) < 0
                || startIndex > (other.length() - length)) {
            return false;
        }

        int index = 0;
        while (index < length) {
            final char thisChar = receiver.charAt(index);
            final char otherChar = other.charAt(startIndex + index);
            if (thisChar != otherChar) {
                if (!ignoreCase) {
                    return false;
                }
                // Mismatching chars still count as equal under ignoreCase if their upper-case
                // forms match or the lower-case forms of those upper-case forms match.
                final char thisUpper = Character.toUpperCase(thisChar);
                final char otherUpper = Character.toUpperCase(otherChar);
                if (thisUpper != otherUpper
                        && Character.toLowerCase(thisUpper) != Character.toLowerCase(otherUpper)) {
                    return false;
                }
            }
            index++;
        }

        return true;
    }

    public static int indexOfStringDefaults(final CharSequence receiver,
                                            final String string, int startIndex,
                                            boolean ignoreCase, int flags) {
        // Bit 2 replaces startIndex with 0.
        if ((flags & 2) != 0) {
            startIndex = 0;
        }

        // Bit 4 replaces ignoreCase with false, e.g. flags 6 gives a case-sensitive search from 0.
        if ((flags & 4) != 0) {
            ignoreCase = false;
        }

        return indexOfString(startIndex, receiver, string, ignoreCase);
    }

    /**
     * Returns the first index of ch from 0, or -1. Bit 4 of flags forces a case-sensitive search.
     */
    public static int indexOfChar(String receiver, char ch,
                                  boolean ignoreCase, int flags) {
        if ((flags & 4) != 0) {
            ignoreCase = false;
        }

        int index;

        if (!ignoreCase && (receiver instanceof String)) {
            index = receiver.indexOf(ch, 0);
        }
        else {
            final char[] chars = new char[]{ch};

            if (ignoreCase || !(receiver instanceof String)) {
                // An empty receiver gives the range 0..-1, so the iterator yields nothing and -1
                // is returned.
                final IntRange indices = new IntRange(0, lastIndex(receiver), 1);
                final IntProgressionIterator iterator = new IntProgressionIterator(indices.getFirst(), indices.getLast(), indices.getStep());

                while (iterator.hasNext()) {
                    index = iterator.nextInt();

                    final char charAt = receiver.charAt(index);
                    final char expected = chars[0];
                    if (expected == charAt) {
                        return index;
                    }
                    if (!ignoreCase) {
                        continue;
                    }
                    // Applies the same two-step case folding as regionMatchesImpl.
                    final char expectedUpper = Character.toUpperCase(expected);
                    final char charUpper = Character.toUpperCase(charAt);
                    if (expectedUpper == charUpper
                            || Character.toLowerCase(expectedUpper) == Character.toLowerCase(charUpper)) {
                        return index;
                    }
                }
                return -1;
            }
            index = receiver.indexOf(chars[0], 0);
        }

        return index;
    }

    /**
     * Returns the first position, in progression order, where other matches inside receiver, or
     * -1. Forward search climbs from startIndex to endIndex, both clamped to 0 and the receiver
     * length. Reverse search descends from startIndex clamped to the last index down to endIndex
     * clamped to 0.
     */
    public static final int indexOfInternal(
            CharSequence receiver, CharSequence other, int startIndex,
            int endIndex, boolean ignoreCase, boolean reverse) {
        final IntProgression indices;
        if (!reverse) {
            // endIndex is clamped to the length, not the last index, so the position just past the
            // end is tested too, where only an empty pattern can match. E.g. "hello" and "lo" over
            // 0..5 match at 3.
            indices = new IntRange(Math.max(startIndex, 0), Math.min(endIndex, receiver.length()), 1);
        }
        else {
            indices = new IntProgression(
                    Math.min(startIndex, lastIndex(receiver)),
                    Math.max(endIndex, 0),
                    -1);
        }

        final int step = indices.getStep();
        final int last = indices.getLast();
        final int first = indices.getFirst();

        if ((receiver instanceof String) && (other instanceof String)) {
            // An empty progression skips the loop and returns -1.
            if (((step > 0) && (first <= last)) || ((step < 0) && (last <= first))) {
                int currentIndex = first;
                while (true) {
                    final String str1 = (String) other;
                    final String str2 = (String) receiver;

                    final boolean matches = !ignoreCase
                            ? str1.regionMatches(0, str2, currentIndex, other.length())
                            : str1.regionMatches(ignoreCase, 0, str2, currentIndex, other.length());
                    if (matches) {
                        return currentIndex;
                    }
                    // last itself is tested before stopping, so both ends of the progression are
                    // inclusive.
                    if (currentIndex == last) {
                        return -1;
                    }
                    currentIndex += step;
                }
            }
        }
        else if (((step > 0) && (first <= last)) || ((step < 0) && (last <= first))) {
            int currentIndex = first;

            // The pattern goes first because regionMatchesImpl compares its first argument's
            // prefix against the second argument at currentIndex.
            while (!regionMatchesImpl(other, receiver, currentIndex, other.length(), ignoreCase)) {
                if (currentIndex == last) {
                    return -1;
                }
                currentIndex += step;
            }

            return currentIndex;
        }

        return -1;
    }

    public static final int lastIndex(CharSequence receiver) {
        // Returns -1 for an empty sequence.
        return receiver.length() - 1;
    }

    /**
     * Works in two phases. First startIndex moves past leading blanks; once a non-blank char is
     * found, endIndex moves back past trailing ones. E.g. "  ab " gives start 2 and end 3,
     * returning "ab". An all-blank input ends with startIndex past endIndex and returns an empty
     * subsequence.
     */
    public static CharSequence trim(CharSequence receiver) {
        int startIndex = 0;
        int endIndex = receiver.length() - 1;
        boolean startFound = false;

        while (startIndex <= endIndex) {
            int index;
            if (!startFound) {
                index = startIndex;
            }
            else {
                index = endIndex;
            }

            // isSpaceChar is tested too so that non-breaking spaces, which isWhitespace rejects,
            // are also trimmed.
            final boolean match = Character.isWhitespace(receiver.charAt(index))
                    || Character.isSpaceChar(receiver.charAt(index));

            if (!startFound) {
                if (!match) {
                    startFound = true;
                }
                else {
                    startIndex += 1;
                }
            }
            else {
                if (!match) {
                    break;
                }
                endIndex -= 1;
            }
        }

        return receiver.subSequence(startIndex, endIndex + 1);
    }

    /**
     * String.indexOf is used only for a case-sensitive search on a String. Every other case scans
     * with indexOfInternal up to the receiver length.
     */
    public static final int indexOfString(int startIndex, CharSequence receiver, String string, boolean ignoreCase) {
        return (ignoreCase || (!(receiver instanceof String)))
                ? indexOfInternal(receiver, string, startIndex, receiver.length(), ignoreCase, false)
                : ((String) receiver).indexOf(string, startIndex);
    }
}
