/*
 * Lottie content that supplies a shape's animated path and caches it until the shape animation or
 * a collected group reports a change. onValueChanged clears the cache flag and invalidates the
 * drawable, so the next getPath call rebuilds the path. A hidden shape gives an empty path; any
 * other shape copies the animation value, uses even-odd fill and applies the collected path
 * operations.
 */
package unnamed;

import android.graphics.Path;

import java.util.List;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

public final class PathFillContent implements PathProvider, BaseKeyframeAnimation.AnimationListener {
  public final Path path = new Path();
  public final LottieDrawable lottieDrawable;
  public final boolean hidden;
  public final BaseKeyframeAnimation<?, Path> animation;
  public boolean pathValid;
  public final PathSegments pathOperations = new PathSegments();

  public PathFillContent(LottieDrawable lottieDrawable,
      BaseLayer layer,
      ShapePathData shape) {
    hidden = shape.hidden;
    this.lottieDrawable = lottieDrawable;
    animation = shape.shapePath.createAnimation();
    layer.addAnimation(animation);
    animation.addUpdateListener(this);
  }

  @Override
  public void onValueChanged() {
    pathValid = false;
    lottieDrawable.invalidateSelf();
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    // Only preceding groups whose shapeSource is SIMULTANEOUSLY are collected, and this content
    // listens to each one so their changes also trigger a rebuild of the path.
    for (int i = 0; i < contentsBefore.size(); i++) {
      Content content = contentsBefore.get(i);
      if (content instanceof AnimationListenerGroup) {
        AnimationListenerGroup pathGroup = (AnimationListenerGroup) content;
        if (pathGroup.shapeSource == SegmentShape.Type.SIMULTANEOUSLY) {
          pathOperations.segments.add(pathGroup);
          pathGroup.addListener(this);
        }
      }
    }
  }

  @Override
  public Path getPath() {
    if (pathValid) {
      return path;
    }

    path.reset();

    if (hidden) {
      pathValid = true;
      return path;
    }
    path.set(animation.getValue());
    path.setFillType(Path.FillType.EVEN_ODD);
    pathOperations.addToPath(path);
    pathValid = true;
    return path;
  }
}
