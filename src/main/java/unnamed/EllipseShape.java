/*
 * Lottie shape content that draws an ellipse whose size and centre come from two keyframe
 * animations. The constructor creates both animations from the ShapeContentSpec, adds them to the
 * layer and listens to them. Any change clears pathValid and invalidates the drawable, so
 * getPath() rebuilds the path only on the next request after a change. Value callbacks found
 * through key-path lookup go to the size or position animation, and earlier simultaneous merge
 * groups are applied to the finished path.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.animation.content.KeyPathElementContent;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.MergePaths;

public final class EllipseShape implements PathContent, BaseKeyframeAnimation.AnimationListener, KeyPathElementContent {

  public final String name;
  public final LottieDrawable drawable;
  public final BaseKeyframeAnimation<?, PointF> sizeAnimation;
  public final BaseKeyframeAnimation<?, PointF> positionAnimation;
  public final ShapeContentSpec shapeData;
  /**
   * True while path matches the current animation values; onValueChanged() clears it.
   */
  public boolean pathValid;
  public final Path path = new Path();
  /**
   * Holds the merge groups collected in setContents() and applies them to the built path.
   */
  public final PathSegments pathMerger = new PathSegments();

  public EllipseShape(LottieDrawable drawable, BaseLayer layer, ShapeContentSpec d) {
    super();
    this.name = d.name;
    this.drawable = drawable;
    this.sizeAnimation = d.size.createAnimation();
    this.positionAnimation = d.position.createAnimation();
    this.shapeData = d;
    layer.addAnimation(sizeAnimation);
    layer.addAnimation(positionAnimation);
    sizeAnimation.addUpdateListener(this);
    positionAnimation.addUpdateListener(this);
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public void onValueChanged() {
    this.pathValid = false;
    this.drawable.invalidateSelf();
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
      // Only contents before this shape are scanned, and only AnimationListenerGroup entries in
      // SIMULTANEOUSLY mode are kept. This shape also listens to them, so their changes rebuild
      // its path too.
      for(int i=0;i<contentsBefore.size();i++){
          final Content content=contentsBefore.get(i);
          if(content instanceof AnimationListenerGroup) {
              AnimationListenerGroup groupContent=(AnimationListenerGroup)content;
              if (groupContent.shapeSource == MergePaths.Mode.SIMULTANEOUSLY) {
                  pathMerger.segments.add(groupContent);
                  groupContent.addListener(this);
              }
          }
      }
  }

  @Override
  public void onEvent(KeyPath keyPath, int int1, ArrayList accumulator, KeyPath currentPartialKeyPath) {
    // Delegates key-path matching to FloatUtils, passing this shape as the matched element.
    FloatUtils.resolveKeyPath(keyPath, int1, accumulator, currentPartialKeyPath, this);
  }

  @Override
  public void onResult(ValueHolder3 lottieValueCallback, Object callback) {
    // Keys are matched by identity against the two Constants values; any other key is ignored.
    if (callback == Constants.POINT_C) {
      this.sizeAnimation.setValueCallback( lottieValueCallback);
    } else if (callback == Constants.POINT_E) {
      this.positionAnimation.setValueCallback( lottieValueCallback);
    }
  }

  @Override
  public Path getPath() {
      if (this.pathValid) {
        return this.path;
      } else {
        this.path.reset();
        ShapeContentSpec d = this.shapeData;
        // A hidden shape yields an empty path, which stays cached as valid until the next change.
        if (d.hidden) {
            this.pathValid = true;
            return this.path;
        } else {
            PointF pf = this.sizeAnimation.getValue();
            // Size is the full width and height, halved into radii. For example, size (100, 60)
            // gives radii 50 and 30, so the control points sit about 27.6 and 16.6 from the axis
            // points.
            float semiMajorAxis = pf.x / (float)2.0;
            float semiMinorAxis = pf.y / (float)2.0;
            Path p = this.path;
            p.reset();
            // 0.55228 places the cubic control points so the curves approximate an ellipse
            if (d.reversed) {
                // Runs top, left, bottom, right: the opposite winding of the default branch.
                p.moveTo(0.0F,-semiMinorAxis);
                p.cubicTo(0.0F - (float) 0.55228 * semiMajorAxis,-semiMinorAxis,-semiMajorAxis,-semiMinorAxis * (float)0.55228,-semiMajorAxis,0.0F);
                p.cubicTo(-semiMajorAxis,0.0F + (float)0.55228 * semiMinorAxis,0.0F - (float)0.55228 * semiMajorAxis,semiMinorAxis,0.0F,semiMinorAxis);
                p.cubicTo(0.0F + (float)0.55228 * semiMajorAxis,semiMinorAxis,semiMajorAxis,0.0F + (float)0.55228 * semiMinorAxis,semiMajorAxis,0.0F);
                p.cubicTo(semiMajorAxis,0.0F - (float)0.55228 * semiMinorAxis,0.0F + (float)0.55228 * semiMajorAxis,-semiMinorAxis,0.0F,-semiMinorAxis);
            } else {
                // Runs top, right, bottom, left, which is clockwise because y grows downward on
                // Android.
                p.moveTo(0.0F,-semiMinorAxis);
                p.cubicTo(0.0F + (float)0.55228 * semiMajorAxis,-semiMinorAxis,semiMajorAxis,0.0F - (float)0.55228 * semiMinorAxis,semiMajorAxis,0.0F);
                p.cubicTo(semiMajorAxis,0.0F + (float)0.55228 * semiMinorAxis,0.0F + (float)0.55228 * semiMajorAxis,semiMinorAxis,0.0F,semiMinorAxis);
                p.cubicTo(0.0F - (float)0.55228 * semiMajorAxis,semiMinorAxis,-semiMajorAxis,0.0F + (float)0.55228 * semiMinorAxis,-semiMajorAxis,0.0F);
                p.cubicTo(-semiMajorAxis,0.0F - (float)0.55228 * semiMinorAxis,0.0F - (float)0.55228 * semiMajorAxis,-semiMinorAxis,0.0F,-semiMinorAxis);
            }

            PointF pf1 = this.positionAnimation.getValue();
            // The curves are built around the origin, so the position becomes the centre. For
            // example, position (200, 150) with a vertical radius of 30 puts the top point at
            // (200, 120).
            p.offset(pf1.x,pf1.y);
            p.close();
            // Merge groups are applied after the offset and close, so they act on the final shape.
            this.pathMerger.addToPath(this.path);
            this.pathValid = true;
            return this.path;
        }
    }
  }
}
