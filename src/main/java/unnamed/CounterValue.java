/*
 * Serializable holder for a mutable long whose string form is just the number.
 */
package unnamed;

import java.io.Serializable;

public final class CounterValue implements Serializable {
    public long value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
