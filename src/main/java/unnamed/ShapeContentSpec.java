/*
 * Immutable description of an ellipse shape in a Lottie animation: a name, an animated position, a
 * size, and reversed and hidden flags. create builds the EllipseShape content for a drawable and
 * passes this spec along, so the shape reads its values from here.
 */
package unnamed;

import android.graphics.PointF;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.animatable.AnimatableValue;

public final class ShapeContentSpec implements Animatable {
  public final String name;
  public final boolean reversed;
  public final AnimatableValue<PointF, PointF> position;
  public final AnimatableSize size;
  public final boolean hidden;

  public ShapeContentSpec(String name, AnimatableValue<PointF, PointF> position, AnimatableSize size, boolean reversed, boolean hidden) {
    this.name = name;
    this.position = position;
    this.size = size;
    this.reversed = reversed;
    this.hidden = hidden;
  }

  @Override public final Content create(LottieDrawable drawable, AnimationCallback animationCallback) {
    return new EllipseShape(drawable, animationCallback, this);
  }
}
