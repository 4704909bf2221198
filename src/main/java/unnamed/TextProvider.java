/*
 * Text source interface that adds getText() for callers needing the text as a String.
 */
package unnamed;

public interface TextProvider extends TextSource {
    String getText();
}
