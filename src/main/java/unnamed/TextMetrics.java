/*
 * Immutable holder pairing a string with its width and height; the constructor takes width before
 * height.
 */
package unnamed;

public final class TextMetrics {
    public final String text;
    public final float height;
    public final float width;
    
    public TextMetrics(String text, float width, float height) {
        this.text = text;
        this.height = height;
        this.width = width;
    }
}
