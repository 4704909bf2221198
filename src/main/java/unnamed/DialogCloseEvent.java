package unnamed;

/**
 * Posted when a dialog is cancelled; text is the dialog's tag.
 */
public final class DialogCloseEvent {
	public final String text;

	public DialogCloseEvent(String text) {
		this.text = text;
	}
}
