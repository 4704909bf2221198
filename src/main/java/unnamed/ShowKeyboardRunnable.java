/*
 * Asks the input method manager of the view's context to show the soft keyboard for that view,
 * with no flags; as a Runnable it can be posted to run later.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardRunnable implements Runnable {

    public final View view;

    public ShowKeyboardRunnable(View v) {
        this.view = v;
    }

    @Override
    public final void run() {
        final View targetView = view;
        final Context ctx = targetView.getContext();
        final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(targetView, 0);
    }


}
