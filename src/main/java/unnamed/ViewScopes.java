/*
 * Gives each View one lazily created coroutine session. The session is cached in a view tag and
 * closed when the view is detached from its window.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.aprofile.R;

public final class ViewScopes {
    public static final SourceProvider getOrCreateScope(final View hostView) {
        Object tag = hostView.getTag(R.id.bl_view_scope);
        // A tag holding anything other than a SourceProvider is replaced with a new session.
        if (tag != null && tag instanceof SourceProvider) {
            return (SourceProvider) tag;
        }
        final SessionHolder session = new SessionHolder(ColorUtilsHelper.createJob().plus(CoroutineContexts.mainNowContext));
        // Storing the session in the tag before returning lets later calls reuse it.
        hostView.setTag(R.id.bl_view_scope, session);
        hostView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public final void onViewAttachedToWindow(View view) {
            }

            @Override
            public final void onViewDetachedFromWindow(View view) {
                // On detach, the listener removes itself and clears the tag, so a call after the
                // view is reattached builds a fresh session.
                hostView.removeOnAttachStateChangeListener(this);
                hostView.setTag(R.id.bl_view_scope, null);
                session.close();
            }
        });
        return session;
    }
}
