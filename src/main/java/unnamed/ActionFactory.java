/*
 * Declares one factory method that builds Lottie content for a drawable and one of its layers.
 */
package unnamed;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;

public interface ActionFactory {

    Content create(LottieDrawable drawable, BaseLayer layer);
}
