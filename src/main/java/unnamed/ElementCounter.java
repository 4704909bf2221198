/*
 * Works as a fold step over a coroutine context, starting from Integer 0. It ends with 0 when
 * there is no StateListener, the element itself when there is exactly one, and the count when
 * there are two or more.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ElementCounter extends Lambda implements Function2 {
    final public static ElementCounter INSTANCE = new ElementCounter(2);

    @Override
    public Object invoke(Object sum, Object element) {
        CoroutineContext.Element item = (CoroutineContext.Element) element;
        if (item instanceof StateListener) {
            Integer s = null;
            if (sum instanceof Integer) {
                s = (Integer) sum;
            }

            // A non-Integer sum means one listener has already been stored, so it counts as 1. For
            // example, a second listener turns the stored element into 1 + 1 = 2.
            s = s != null ? s : 1;
            if (s == 0) {
                sum = item;
            } else {
                sum = s + 1;
            }
        }
        return sum;
    }

    public ElementCounter(int arraySize) {
        super(arraySize);
    }
}
