/*
 * Base for confirmation dialogs that carry a title, a caller key and an extra argument Bundle in
 * their fragment arguments, and that report the outcome on a shared event bus. ShowHelper.show
 * packs the three values under the KEY_ constants and shows the fragment, unless one with the same
 * tag already exists or the host window is invalid. restoreState later reads the title and key
 * back, and getRequiredArgs returns the nested extras. Confirming posts a TextWrapper carrying the
 * key and sets confirmed, while cancelling posts a DialogCloseEvent carrying the key.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.os.BundleCompat;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import kotlin.Pair;

public abstract class ConfirmDialog extends BaseDialogFragment3 {
    /**
     * Each key is prefixed with the class name, which keeps it distinct from plainly named entries
     * in the same arguments Bundle.
     */
    public static final String KEY_TITLE = ConfirmDialog.class.getName() + ".t";
    public static final String KEY_NAME = ConfirmDialog.class.getName() + ".f";
    public static final String KEY_ARGS = ConfirmDialog.class.getName() + ".a";

    public CharSequence title;
    public String tag;

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        Bundle args = getArgs();
        // An absent entry, or one stored as null (for example a null currentKey), reads back as an
        // empty string. This means title and tag are non-null after a restore.
        title = args.getCharSequence(KEY_TITLE, "");
        tag = args.getString(KEY_NAME, "");
    }

    /**
     * Reads the nested Bundle stored under KEY_ARGS. It throws NullPointerException when the
     * fragment has no arguments or that entry is absent, so a returned value is never null.
     */
    public final Bundle getRequiredArgs() {
        Bundle bundle = arguments;

        if (bundle == null) {
            bundle = null;
        } else {
            bundle = BundleCompat.getParcelable(bundle, KEY_ARGS, Bundle.class);
        }

        if (bundle == null) {
            throw new NullPointerException();
        } else {
            return bundle;
        }
    }

    @Override
    public final void onConfirm() {
        String tag = this.tag;
        if (tag == null) {
            tag = null;
        }
        // The event carries the caller's key so listeners can tell which item the confirmation
        // belongs to. confirmed is set only after the post.
        EventBusHolder.BusHolder.INSTANCE.post(new TextWrapper(tag));
        confirmed = true;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        String tag = this.tag;
        if (tag == null) {
            tag = null;
        }
        // Cancel posts a different event type with the same key and leaves confirmed unchanged.
        EventBusHolder.BusHolder.INSTANCE.post(new DialogCloseEvent(tag));
    }

    public final static class ShowHelper {
        public static void show(
                AppBaseWnd host,
                ListItemHolder tagHolder,
                CharSequence title,
                String tagIncomingMsg,
                ConfirmDialog frg,
                Bundle extras) {
            FragmentManager fm = host.getSupportFragmentManager();

            // A fragment already present under this tag means the dialog is showing, so a repeated
            // call returns without stacking a duplicate.
            if (fm.findFragmentByTag(tagIncomingMsg) != null) {
                return;
            }
            // skip if the window is no longer valid
            if (blBaseGgFrgWnd.IsWndInvalid(host)) {
                return;
            }

            // key identifying the caller item
            String tag = tagHolder.tagHolder.currentKey;
            // Arguments are set before the fragment is shown. restoreState and getRequiredArgs
            // read these same three keys back.
            Pair[] pairs = {
                    new Pair<>(KEY_TITLE, title),
                    new Pair<>(KEY_NAME, tag),
                    new Pair<>(KEY_ARGS, extras)
            };
            frg.setArguments(BundleKt.bundleOf(pairs));
            DialogHelper.DialogShower.show(host, frg, fm, tagIncomingMsg);
        }
    }
}
