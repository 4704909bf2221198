/*
 * NoSuchElementException subclass that takes only a message string.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class SimpleNoSuchElementException extends NoSuchElementException {
    public SimpleNoSuchElementException(String msg) {
        super(msg);
    }
}
