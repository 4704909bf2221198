/*
 * Forwards activity callbacks to a FragmentManager, with kind picking how the incoming value is
 * read and which manager method receives it. Every branch first checks fm.齂() and does nothing
 * when it is false.
 */
package unnamed;

import android.content.ComponentCallbacks2;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public final class ModeChangeConsumer implements Consumer {
    public final int kind;
    public final FragmentManager fragmentManager;

    public ModeChangeConsumer(FragmentManager fragmentManager, int kind) {
        super();
        this.kind = kind;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void accept(Object newConfig) {
        // Kind 0 ignores the value, kind 2 expects a MultiWindowModeChangedInfo, kind 1 an
        // Integer, and any other kind a PictureInPictureModeChangedInfo. A value of another type
        // throws ClassCastException.
        switch (kind) {
            case 0: {
                FragmentManager fm = fragmentManager;
                if (fm.齂()) {
                    fm.飆(false);
                }

                break;
            }
            case 2: {
                FragmentManager fm = fragmentManager;
                if (fm.齂()) {
                    // isInMultiWindowMode
                    fm.黂(((MultiWindowModeChangedInfo) newConfig).蘠,
                        false);
                }

                break;
            }
            default: {
                FragmentManager fm = fragmentManager;
                if (fm.齂()) {
                    // isInPictureInPictureMode
                    fm.譹(((PictureInPictureModeChangedInfo) newConfig).蘠,
                        false);
                }

                break;
            }
            case 1: {
                FragmentManager fm = fragmentManager;
                if (fm.齂()
                    && ((Integer) newConfig).intValue() == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    fm.ء(false);
                }

                break;
            }
        }
    }
}
