package unnamed

import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * A long snackbar with a status text on the given view, themed from the given context.
 */
class StatusSnackbar(context: Context, view: View, text: CharSequence) {
    @JvmField
    val snackbar: Snackbar = Snackbar.make(context, view, text, Snackbar.LENGTH_LONG)
}
