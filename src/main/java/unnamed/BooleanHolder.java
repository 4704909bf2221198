package unnamed;

import androidx.annotation.NonNull;

import java.io.Serializable;

// Simple Boolean wrapper (used with lambda captures)
public final class BooleanHolder implements Serializable {
    /**
     * Starts false; writers and readers share this field directly, with no locking.
     */
    public boolean value;

    @NonNull
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
