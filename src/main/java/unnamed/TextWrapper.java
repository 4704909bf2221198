/*
 * An immutable holder for one string, set once at construction.
 */
package unnamed;

public final class TextWrapper {
    public final String text;

    public TextWrapper(String text) {
        this.text = text;
    }
}
