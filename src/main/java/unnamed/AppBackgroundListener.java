/*
 * Reacts to the Firebase app's background-state change: on a change to false it calls a method on
 * a value held by the app; on true it only reads a static field and null-checks the app.
 */
package unnamed;

import com.google.firebase.FirebaseApp;

public final class AppBackgroundListener implements FirebaseApp.BackgroundStateChangeListener {
    public final FirebaseApp option;

    public AppBackgroundListener(FirebaseApp option) {
        this.option = option;
    }

    @Override
    public final void onBackgroundStateChanged(boolean z) {
        if (!z) {
            option.ァ.get().灕();
            return;
        }
        Object lock = FirebaseApp.襴;
        option.getClass();
    }
}
