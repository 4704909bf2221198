/*
 * Mutable boolean holder; value stays false until set.
 */
package unnamed;

public final class Flag2 {
    public boolean value;
}
