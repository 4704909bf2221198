/*
 * Something that reports whether it is active and exposes a ChainedItem as its source.
 */
package unnamed;

public interface ValueSource {
    ChainedItem getSource();

    boolean isActive();
}
