package unnamed;

/**
 * What a window hands a message dialog to hear back from it: each callback gets the dialog's tag
 * and is told which of the two buttons was pressed.
 */
public final class DialogCallbacks {
    private DialogCallbacks() {
    }

    /** PrefWnd: the dialog's confirming action, or its other button. */
    public interface ActionListener {
        void onDialogAction(String tag);

        void onSecondaryAction(String tag);
    }

    /** LicWnd: the dialog was confirmed, or cancelled. */
    public interface Callback {
        void onDialogResult(String tag);

        void onDialogCancel(String tag);
    }

    /** ShowDialogDummyWnd: the positive or the negative button. */
    public interface Listener {
        void onDialogPositive(String tag);

        void onDialogNegative(String tag);
    }

    /** EditProfileWnd: the dialog was confirmed, or its neutral button pressed. */
    public interface ResultHandler {
        void onDialogConfirmed(String tag);

        void onDialogNeutral(String tag);
    }
}
