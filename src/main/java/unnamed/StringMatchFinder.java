/*
 * Two-argument function that takes an input CharSequence and a start index. It returns Pair(index,
 * length) for the earliest position where any candidate string occurs, or null if none occurs.
 * With ignoreCase, or with any candidate count other than one, it checks each index in order and
 * tries the candidates in list order, so the first candidate in the list wins at the earliest
 * matching index. A single case-sensitive candidate is found with one indexOf call instead.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntProgression;
import kotlin.Pair;

@SuppressWarnings({"rawtypes", "unchecked", "cast"})
public final class StringMatchFinder extends LambdaBase implements Function2 {

  public final List<String> candidates;
  public final boolean ignoreCase;

  public StringMatchFinder(List<String> candidates, boolean ignoreCase) {
    // 2 is this function's arity, passed to the base class.
    super(2);
    this.candidates = candidates;
    this.ignoreCase = ignoreCase;
  }

  @Override
  public final Object invoke(Object o, Object o1) {
    CharSequence input = (CharSequence) o;
    int startIndex = ((Number) o1).intValue();
    Collection<String> collection = candidates;
    Pair<Integer, String> found = null;
    // The fast path needs exactly one candidate and case-sensitive matching. An empty list takes
    // this branch, finds nothing and returns null.
    if (ignoreCase || collection.size() != 1)
    {
      int startAt = startIndex < 0 ? 0 : startIndex;
      // A negative start is treated as 0. The range runs to input.length() inclusive, so for "abc"
      // from index 1 the indices checked are 1, 2 and 3, and an empty candidate can match at the
      // end.
      IntProgression rng = new IntRange(startAt, input.length(), 1);
      int last = rng.getLast();
      if (input instanceof String)
      {
        for (int index = startAt; index <= last; index++)
        {
          String needMatch2 = null;
          for (String other : collection)
          {
            // regionMatches returns false when a candidate runs past the end of the input, so
            // indices near the end need no bounds check.
            boolean matches = ignoreCase
                ? other.regionMatches(ignoreCase, 0, (String) input, index, other.length())
                : other.regionMatches(0, (String) input, index, other.length());
            if (matches)
            {
              needMatch2 = other;
              break;
            }
          }
          if (needMatch2 != null)
          {
            found = new Pair<>(index, needMatch2);
            break;
          }
        }
      }
      else
      {
        for (int index = startAt; index <= last; index++)
        {
          String needMatch = null;
          for (String other : collection)
          {
            // Inputs that are not String use the generic region comparison, which has the same
            // rules.
            if (StringSearchKt.regionMatchesImpl(other, input, index, other.length(), ignoreCase))
            {
              needMatch = other;
              break;
            }
          }
          if (needMatch != null)
          {
            found = new Pair<>(index, needMatch);
            break;
          }
        }
      }
    }
    else
    {
      // the only candidate
      String single;
      Iterable<String> iterable = collection;
      if (iterable instanceof List) {
        List<String> list = (List<String>) iterable;
        int size = list.size();
        if (size == 0) {
          throw new NoSuchElementException("List is empty.");
        }
        if (size != 1) {
          throw new IllegalArgumentException("List has more than one element.");
        }
        single = list.get(0);
      } else {
        Iterator<String> iterator = iterable.iterator();
        if (!iterator.hasNext()) {
          throw new NoSuchElementException("Collection is empty.");
        }
        single = iterator.next();
        if (iterator.hasNext()) {
          throw new IllegalArgumentException("Collection has more than one element.");
        }
      }
      // Case-sensitive search starting from startIndex.
      int index = StringSearchKt.indexOfStringDefaults(input, single, startIndex, false, 4);
      found = index >= 0 ? new Pair<>(index, single) : null;
    }
    if (found == null) {
      return null;
    }
    // The matched string is replaced by its length. For input "hello world" with candidates
    // ["wor","o"] from 0, the first hit is "o" at index 4, giving Pair(4, 1).
    return new Pair<>(found.getFirst(), found.getSecond().length());
  }
}
