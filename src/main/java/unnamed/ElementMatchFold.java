/*
 * Serves as a fold step over coroutine context elements: the Boolean accumulator becomes true when
 * an element is a Pipeline and, once true, stays true without checking later elements.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ElementMatchFold extends Lambda implements Function2 {
    public static final ElementMatchFold INSTANCE = new ElementMatchFold(2);

    public ElementMatchFold(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object hasStructuredConcurrency, Object element) {
        var acc = (Boolean) hasStructuredConcurrency;
        var el = (CoroutineContext.Element) element;
        var rv = acc;
        if (!acc) {
            rv = el instanceof Pipeline;
        }
        return rv;
    }
}
