/*
 * Consumer that only casts its argument to Integer; any other type throws ClassCastException.
 */
package unnamed;

import java.util.function.Consumer;

public final class IntegerConsumer implements Consumer {
    @Override
    public final void accept(Object o) {
        Integer value = (Integer) o;
    }
}
