/*
 * Exposes a single yes/no state through isSet.
 */
package unnamed;

public interface Flag {
    boolean isSet();
}
