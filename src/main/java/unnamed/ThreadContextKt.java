/*
 * Saves and restores thread state for the StateListener elements of a coroutine context.
 * updateThreadContext returns NO_THREAD_ELEMENTS, one element's describeState result, or a filled
 * SlotHolder. restoreThreadContext must receive that same value together with the same context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * 更新线程上下文 的状态并返回前一个值。
 */
public final class ThreadContextKt {
    //表示上下文中没有需要更新的线程元素
    final public static ClosedMarker NO_THREAD_ELEMENTS = new ClosedMarker(6, "NO_THREAD_ELEMENTS");

    public static final Object updateThreadContext(CoroutineContext context, Object oldState) {
        Integer zero = 0;
        if (oldState == null) {
            //统计线程元素的个数
            oldState = context.fold(zero, ElementCounter.INSTANCE);
        }

        // Reference comparison works here because a fold that finds no listener hands back this
        // same zero object.
        if (oldState == zero) {
            //没有线程元素
            return NO_THREAD_ELEMENTS;
        } else if (oldState instanceof Integer) {
            //有多个线程元素时，逐个更新并保存旧状态
            return context.fold(new SlotHolder(context, (Integer) oldState), ElementNameCollector.INSTANCE);
        } else {
            //只有一个线程元素时，直接更新它
            return ( (StateListener) oldState).describeState(context);
        }
    }

    @SuppressWarnings(value = "unchecked")
    public static final void restoreThreadContext(CoroutineContext context, Object oldState) {
        if (oldState == NO_THREAD_ELEMENTS) {
            return;
        } else if (oldState instanceof SlotHolder) {
            SlotHolder holder = (SlotHolder) oldState;
            StateListener<Object>[] contextElements = holder.waiters;
            // Restores in the reverse of the fill order, so the element updated last is restored
            // first.
            for (int size = contextElements.length - 1; size >= 0; --size) {
                contextElements[size].onStateChanged(holder.results[size]);
            }
        } else {
            ((StateListener<Object>) context.fold(null, ThreadElementFinder.INSTANCE)).onStateChanged(oldState);
        }
    }
}
