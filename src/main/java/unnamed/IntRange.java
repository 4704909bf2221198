/*
 * A closed integer range built on Kotlin's IntProgression, where membership, equality and hashing
 * depend only on the two endpoints.
 */
package unnamed;

import kotlin.ranges.IntProgression;

final public class IntRange extends IntProgression {
   public IntRange(int first, int last, int step) {
      super(first, last, step);
   }

   /**
    * The step is ignored: for 0..10 with step 2, contains(3) is true.
    */
   public boolean contains(int item) {
      return getFirst() <= item && item <= getLast();
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof IntRange) {
         // Any two empty ranges are equal, for example 5..1 and 1..0. Otherwise the first and last
         // values must both match.
         return !isEmpty() || !((IntRange) other).isEmpty()
               ? getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast()
               : true;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Empty ranges all hash to -1, which fits the equality above. For example, 2..3 hashes to
      // 2*31+3 = 65.
      return isEmpty() ? -1 : (getFirst() * 31) + getLast();
   }

   @Override
   public boolean isEmpty() {
     return getFirst() > getLast();
   }

   @Override
   public String toString() {
      return getFirst() + ".." + getLast();
   }

   /**
    * Since 1 > 0, isEmpty holds for this range.
    */
   public static final IntRange EMPTY = new IntRange(1, 0, 1);
}
