/*
 * Declares two abstract operations, emitting one value and draining an iterator, each given a
 * Continuation2.
 */
package unnamed;

import java.util.Iterator;

public abstract class Collector<T> {

   public abstract void emit(Object value, Continuation2 continuation);

   public abstract Object collect(Iterator<? extends T> iterator, Continuation2<? super UnitValue> continuation);

}
