/*
 * Applies 觺, cast to Transform, to the first argument as a View, ignores the second argument and
 * returns czf.蘠; the constructor forwards everything to evp.
 */
package unnamed;

import android.view.View;

public final class ViewAction extends evp implements edn {
    @Override
    public final Object ァ(Object obj, Object obj2) {
        ((Transform) 觺).apply((View) obj);
        return czf.蘠;
    }

    public ViewAction(int arity, Object owner, Class ownerClass, String name, String signature, int flags) {
        super(arity, owner, ownerClass, name, signature, flags);
    }
}
