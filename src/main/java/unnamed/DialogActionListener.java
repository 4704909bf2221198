package unnamed;

/**
 * A fragment that shows message dialogs hears back through this: each callback gets the tag the
 * dialog was shown with.
 */
public interface DialogActionListener {
    void onDialogDismissed(String tag);

    void onDialogCancelled(String tag);
}
