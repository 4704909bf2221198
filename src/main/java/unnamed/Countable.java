/*
 * Declares one method, size, which returns an int count.
 */
package unnamed;

public interface Countable {
    int size();
}
