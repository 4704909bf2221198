package unnamed;

import androidx.core.app.SharedElementCallback;

/**
 * SharedElementCallback that overrides nothing, so every callback keeps its base behavior.
 */
public final class NoOpSharedElementCallback extends SharedElementCallback {
}
