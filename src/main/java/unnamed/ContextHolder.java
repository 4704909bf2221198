/*
 * Keeps an Android Context for use as a fallback handler of SafeComponentCalls.
 */
package unnamed;

import android.content.Context;

public final class ContextHolder implements SafeComponentCalls.FallbackHandler {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
