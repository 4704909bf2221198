/*
 * Provider whose get returns null when kind is 0, and an immutable empty set for any other kind.
 */
package unnamed;

import com.google.firebase.inject.Provider;

import java.util.Collections;

public final class EmptyProvider implements Provider {
    public final int kind;

    public EmptyProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0:
                return null;
            default:
                return Collections.emptySet();
        }
    }
}
