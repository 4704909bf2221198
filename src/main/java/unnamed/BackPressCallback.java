/*
 * Back-press callback that lets a checker consume the press, and otherwise hands the press on to
 * whatever the dispatcher would run next.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentActivity;

public final class BackPressCallback extends OnBackPressedCallback {
    public final OnBackPressedDispatcher dispatcher;
    public final FragmentActivity activity;
    public final Checker fragmentHandler;

    public BackPressCallback(boolean z, Checker checker, OnBackPressedDispatcher onBackPressedDispatcher, FragmentActivity fragmentActivity) {
        super(z);
        this.fragmentHandler = checker;
        this.dispatcher = onBackPressedDispatcher;
        this.activity = fragmentActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (!this.fragmentHandler.check()) {
            // Disabling first stops the dispatcher from handing the press straight back to this
            // callback; it is enabled again only while the activity's window is still valid.
            setEnabled(false);
            this.dispatcher.onBackPressed();
            if (!WindowUtils.IsWndInvalid(this.activity)) {
                setEnabled(true);
            }
        }
    }
}
