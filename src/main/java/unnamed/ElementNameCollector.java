/*
 * Works as a fold step that fills a SlotHolder. For each StateListener in order, it stores
 * describeState(owner) in results and the listener in waiters at the same index.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ElementNameCollector extends Lambda implements Function2 {
    final public static ElementNameCollector INSTANCE = new ElementNameCollector(2);

    @Override
    public Object invoke(Object state, Object element) {
        SlotHolder slotHolder = (SlotHolder) state;
        CoroutineContext.Element item = (CoroutineContext.Element) element;
        if (item instanceof StateListener) {
            StateListener listener = (StateListener) item;
            Object key = listener.describeState(slotHolder.owner);
            int i = slotHolder.index;
            // The slot arrays must have room for every listener in the context. ThreadContextKt
            // sizes them from ElementCounter's count, so both folds must see the same elements.
            slotHolder.results[i] = key;
            slotHolder.index = i + 1;
            slotHolder.waiters[i] = listener;
        }
        return slotHolder;
    }

    public ElementNameCollector(int arraySize) {
        super(arraySize);
    }
}
