/*
 * Marker type that joins TaskBase with Lottie's Content interface and declares no members of its
 * own.
 */
package unnamed;

import com.airbnb.lottie.animation.content.Content;

public interface ManagedTask extends TaskBase, Content {
}
