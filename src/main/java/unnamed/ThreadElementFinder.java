/*
 * Works as a fold step that returns the first StateListener in a coroutine context, or null when
 * there is none. Once an element is found, later elements are ignored.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ThreadElementFinder extends Lambda implements Function2 {
    final public static ThreadElementFinder INSTANCE = new ThreadElementFinder(2);


    @Override
    public Object invoke(Object found, Object next) {
        StateListener element = (StateListener) found;
        CoroutineContext.Element context = (CoroutineContext.Element) next;
        StateListener listener = null;
        if (element == null) {
            //如果元素不存在， 需要获取传递的值
            if (context instanceof StateListener) {
                listener = (StateListener) context;
            }
            element = listener;
        }
        return element;
    }

    public ThreadElementFinder(int arraySize) {
        super(arraySize);
    }
}
