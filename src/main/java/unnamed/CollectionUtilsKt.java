/*
 * Provides static helpers over Iterable that mirror Kotlin collection functions: membership,
 * copying into lists and sets, taking a prefix, sorting, picking ends and joining to text. Most
 * helpers take a fast path when the input is a Collection or List, using its size or index access,
 * and otherwise walk the iterator once. Read-only results are chosen by size: empty input gives
 * the shared Kotlin EmptyList or EmptySet, one element gives an immutable singleton, and larger
 * input gives a fresh copy. joinToString decodes its default-argument mask and then delegates to
 * joinTo.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class CollectionUtilsKt {
   /**
    * Collections answer through contains. Other iterables are scanned with ObjectUtils.equal, and
    * a position that turns negative after passing Integer.MAX_VALUE raises ArithmeticException
    * rather than returning a wrong index.
    */
   public static <T> boolean containsElement(Iterable<? extends T> iterable, T element) {
      boolean contains;
      if (iterable instanceof Collection) {
         contains = ((Collection<? extends T>)iterable).contains(element);
      } else {
         int index;
         search: {
            boolean isList = iterable instanceof List;
            int position = 0;
            if (!isList) {
               Iterator<? extends T> iterator = iterable.iterator();

               while (true) {
                  if (iterator.hasNext()) {
                     Object item = iterator.next();
                     if (position < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                     }

                     if (!ObjectUtils.equal(element, item)) {
                        ++position;
                        continue;
                     }

                     index = position;
                     break search;
                  }

                  index = -1;
                  break;
               }
            } else {
               index = ((List<? extends T>)iterable).indexOf(element);
            }
         }

         if (index >= 0) {
            contains = true;
         } else {
            contains = false;
         }
      }

      return contains;
   }

   /**
    * Example: a three-element set becomes a new ArrayList, a one-element set a singletonList, and
    * an empty set EmptyList.INSTANCE; callers must not mutate the singleton or empty results.
    */
   public static <T> List<T> toList(Iterable<? extends T> iterable) {
      List result;
      resolved: {
         if (iterable instanceof Collection) {
            Collection collection = (Collection)iterable;
            switch(collection.size()) {
            case 0:
               break;
            case 1:
               Object first;
               if (iterable instanceof List) {
                  first = ((List)iterable).get(0);
               } else {
                  // A non-list collection has no index access, so its single element comes from
                  // the iterator.
                  first = iterable.iterator().next();
               }

               result = Collections.singletonList(first);
               break resolved;
            default:
               result = new ArrayList(collection);
               break resolved;
            }
         } else {
            List mutable = toMutableList(iterable);
            switch(((ArrayList)mutable).size()) {
            case 0:
               break;
            case 1:
               result = Collections.singletonList(((ArrayList)mutable).get(0));
               break resolved;
            default:
               result = mutable;
               break resolved;
            }
         }

         // Reached only from the size-zero cases, which break out of the switch without assigning
         // result.
         result = kotlin.collections.EmptyList.INSTANCE;
      }

      return result;
   }

   /**
    * Always returns a new mutable list, even when it ends up empty or no element was null.
    */
   public static ArrayList filterNotNull(Iterable iterable) {
      ArrayList result = new ArrayList();

      for(Object item : iterable) {
         if (item != null) {
            result.add(item);
         }
      }

      return result;
   }

   /**
    * Keeps first-seen order through LinkedHashSet and collapses duplicates, so [a, b, a] gives {a,
    * b}. The mapCapacity hint avoids rehashing while copying.
    */
   public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
      Set result;
      resolved: {
         if (iterable instanceof Collection) {
            Collection collection = (Collection)iterable;
            int size = collection.size();
            if (size != 0) {
               if (size != 1) {
                  result = new LinkedHashSet(kotlin.collections.MapsKt.mapCapacity(collection.size()));

                  for(Object item : iterable) {
                     result.add(item);
                  }

                  return result;
               }

               Object first;
               if (iterable instanceof List) {
                  first = ((List)iterable).get(0);
               } else {
                  first = iterable.iterator().next();
               }

               result = Collections.singleton(first);
               break resolved;
            }
         } else {
            LinkedHashSet collected = new LinkedHashSet();

            for(Object item : iterable) {
               collected.add(item);
            }

            // Size is checked after deduplication, so an iterable yielding [x, x] returns a
            // singleton.
            switch(collected.size()) {
            case 0:
               break;
            case 1:
               result = Collections.singleton(collected.iterator().next());
               break resolved;
            default:
               result = collected;
               break resolved;
            }
         }

         result = kotlin.collections.EmptySet.INSTANCE;
      }

      return result;
   }

   // Returns at most the first four elements.
   public static List takeFirst(Iterable iterable) {
      int count = 0;
      List result;
      // A collection of four or fewer goes through toList. Otherwise the loop stops right after
      // the fourth add, so a lazy iterable is never read past its fourth element.
      if (iterable instanceof Collection && 4 >= ((Collection)iterable).size()) {
         result = toList(iterable);
      } else {
         ArrayList taken = new ArrayList(4);

         for(Object item : iterable) {
            taken.add(item);
            ++count;
            if (count == 4) {
               break;
            }
         }

         switch(taken.size()) {
         case 0:
            result = kotlin.collections.EmptyList.INSTANCE;
            break;
         case 1:
            result = Collections.singletonList(taken.get(0));
            break;
         default:
            result = taken;
         }
      }

      return result;
   }

   /**
    * Always returns a new ArrayList the caller owns, unlike toList, which may hand back a shared
    * or immutable list.
    */
   public static final <T> List<T> toMutableList(Iterable<? extends T> iterable) {
      if (iterable instanceof Collection) {
         Collection collection = (Collection)iterable;
         return new ArrayList(collection);
      } else {
         ArrayList result = new ArrayList();

         for(Object item : iterable) {
            result.add(item);
         }

         return result;
      }
   }

   // Returns the last element of a non-empty list.
   public static Object pickRandom(ArrayList list) {
      if (!list.isEmpty()) {
         return list.get(AppUtils.lastIndex(list));
      } else {
         throw new NoSuchElementException("List is empty.");
      }
   }

   /**
    * Sorts a copy and never the input. A collection is copied to an array and wrapped by
    * Arrays.asList, which gives a fixed-size list. Any other iterable is sorted in a new
    * ArrayList. Both sorts keep equal elements in their original order.
    */
   public static <T> List<T> sortedWith(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
      List result;
      if (iterable instanceof Collection) {
         Collection collection = (Collection)iterable;
         if (collection.size() <= 1) {
            result = toList(iterable);
         } else {
            Object[] items = collection.toArray(new Object[0]);
            if (items.length > 1) {
               Arrays.sort((T[])items, comparator);
            }

            result = Arrays.asList(items);
         }
      } else {
         List mutable = toMutableList(iterable);
         if (((ArrayList)mutable).size() > 1) {
            Collections.sort(mutable, comparator);
         }

         result = mutable;
      }

      return result;
   }

   // Each set bit in mask selects the default value for the matching argument.
   public static String joinToString(Iterable iterable, String separator, String prefix, String postfix, Transform transform, int mask) {
      // Bit 1 selects ", " as separator, bit 2 an empty prefix, bit 4 an empty postfix and bit 32
      // no transform; e.g. mask 39 (1+2+4+32) ignores all four passed values. The limit is fixed
      // at -1, so output is never truncated.
      String actualSeparator = (mask & 1) != 0 ? ", " : separator;
      String actualPrefix = (mask & 2) != 0 ? "" : prefix;
      String actualPostfix = (mask & 4) != 0 ? "" : postfix;
      Transform actualTransform = (mask & 32) != 0 ? null : transform;
      StringBuilder builder = new StringBuilder();
      joinTo(iterable, builder, actualSeparator, actualPrefix, actualPostfix, -1, "...", actualTransform);
      return builder.toString();
   }

   /**
    * Lists are checked with isEmpty and read at index 0; other iterables use the iterator. The two
    * cases throw with different messages.
    */
   public static <T> T firstOrThrow(Iterable<? extends T> iterable) {
      Object first;
      if (iterable instanceof List) {
         List list = (List)iterable;
         if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
         }

         first = list.get(0);
      } else {
         Iterator iterator = iterable.iterator();
         if (iterator.hasNext()) {
            first = iterator.next();
         } else {
            throw new NoSuchElementException("Collection is empty.");
         }
      }

      return (T)first;
   }

   /**
    * A negative limit means no limit. With limit 2 and items a, b, c, the output is prefix, a,
    * separator, b, separator, truncated, postfix.
    */
   public static final void joinTo(
      Iterable iterable,
      StringBuilder builder,
      CharSequence separator,
      CharSequence prefix,
      CharSequence postfix,
      int limit,
      CharSequence truncated,
      Transform transform
   ) {
      builder.append(prefix);
      int count = 0;

      for(Object item : iterable) {
         ++count;
         // The separator is written before the limit check, which is why a truncated result has a
         // separator ahead of the truncated text.
         if (count > 1) {
            builder.append(separator);
         }

         if (limit >= 0 && count > limit) {
            break;
         }

         AppUtils.appendValue(builder, item, transform);
      }

      if (limit >= 0 && count > limit) {
         builder.append(truncated);
      }

      builder.append(postfix);
   }
}
