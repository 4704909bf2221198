package unnamed;

/**
 * Immutable holder for a single text value.
 */
public final class Label {
	public final String text;

	public Label(String text) {
		this.text = text;
	}
}
