/*
 * An on-receive-content behavior that returns whatever content it gets unchanged, so it consumes
 * none of it. The received payload stays with the caller for its normal handling.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import java.util.WeakHashMap;

public final class ContentReceiveBehavior implements OnReceiveContentViewBehavior {
    @Nullable
    @Override
    public ContentInfoCompat onReceiveContent(@NonNull ContentInfoCompat content) {
        WeakHashMap<View, ViewPropertyAnimatorCompat> map = ViewCompat.蘠;
        return content;
    }
}
