/*
 * Converts arrays into collections, reusing shared empty and single-element results for small
 * inputs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtils extends ArrayCopy {
   /**
    * Arrays of length zero or one give an immutable set; longer arrays fill an insertion-ordered
    * set where repeats collapse, so {3, 1, 3} becomes [3, 1].
    */
   public static Set<Long> toLongSet(long[] array) {
      switch(array.length) {
      case 0:
         return (Set) kotlin.collections.EmptySet.INSTANCE;
      case 1:
         return Collections.singleton(array[0]);
      default:
         Set<Long> set = new LinkedHashSet<>(kotlin.collections.MapsKt.mapCapacity(array.length));
         int length = array.length;

         for(int i = 0; i < length; ++i) {
            set.add(array[i]);
         }

         return set;
      }
   }

   /**
    * Arrays with more than one element give a fresh mutable ArrayList copy.
    */
   public static <T> List<T> toList(T[] array) {
      switch(array.length) {
      case 0:
         return (List) kotlin.collections.EmptyList.INSTANCE;
      case 1:
         return Collections.singletonList(array[0]);
      default:
         return new ArrayList<T>(new ReadOnlyArrayCollection<>(array, false));
      }
   }
}
