/*
 * Abstract base that hands a raw List to bck and uses T for both of its type parameters.
 */
package unnamed;

import java.util.List;

    @SuppressWarnings("unchecked")
    public abstract class ListBackedBase<T> extends bck<T, T> {

        public ListBackedBase(List list) {
            super(list);
        }

    }
