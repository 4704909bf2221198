/*
 * Wraps a Snackbar action listener: each click first runs the wrapped listener, then calls the
 * snackbar's ڪ with 1.
 */
package unnamed;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarActionListener implements View.OnClickListener {
 public final View.OnClickListener listener;
 public final Snackbar snackbar;

  public SnackbarActionListener( Snackbar snackbar,  ActionClickListener listener) {
        this.snackbar = snackbar;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int[] attrs = Snackbar.蠦;
        // If the wrapped listener throws, the snackbar call is skipped.
        this.listener.onClick(view);
        int flags = 0 << 1;
        this.snackbar.ڪ(1);
    }
}
