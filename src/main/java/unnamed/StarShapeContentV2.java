/*
 * Fills the paths of later shape contents in a Lottie layer with an animated linear or radial
 * gradient. The constructor creates the gradient, opacity, start point and end point animations,
 * plus blur and drop shadow when the layer defines them. It registers each with the layer and
 * listens to it, so a value change invalidates the drawable. setContents must supply the path
 * providers before draw. draw merges their paths under the parent matrix, takes a shader from a
 * cache keyed by quantized animation progress, applies color filter, blur, shadow and opacity to
 * the paint, and draws. addValueCallback lets callers override these values at runtime.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;

public final class StarShapeContentV2 implements DrawableContent, BaseKeyframeAnimation.AnimationListener, ManagedTask {
   public final BaseKeyframeAnimation<PointF, PointF> endPointAnimation;
   public final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
   /**
    * Number of progress steps per animation used in the shader cache key: the composition bounds
    * size divided by 32, truncated. A 320-unit composition gives 10 steps. One under 32 gives 0,
    * so every frame shares key 17 and a single cached shader.
    */
   public final int cacheSteps;
   public ValueCallbackKeyframeAnimation colorFilterAnimation;
   public final BaseKeyframeAnimation<GradientStops, GradientStops> gradientColorAnimation;
   public ValueCallbackKeyframeAnimation colorAnimation;
   public final BaseLayer layer;
   public final RectF bounds;
   public final String name;
   public final Path path;
   public final ArrayList<PathProvider> pathContents;
   public final boolean hidden;
   public final ShapeType shapeType;
   public final BaseKeyframeAnimation<PointF, PointF> startPointAnimation;
   public final LongSparseArray<LinearGradient> linearGradientCache;
   public final LongSparseArray<RadialGradient> radialGradientCache;
   public final XfermodePaint paint;
   public final LottieDrawable drawable;
   /**
    * Radius of the last blur, so draw builds a new BlurMaskFilter only when the radius changes.
    */
   public float lastBlurRadius;
   public BaseKeyframeAnimation<Float, Float> blurAnimation;
   /**
    * Null when the layer has no drop shadow; the shadow branches of addValueCallback then do
    * nothing.
    */
   public WifiApShadowAnimator shadowAnimator;

   public StarShapeContentV2(final LottieDrawable drawable, final BaseLayer layer, final PathShapeContent shape) {
      this.linearGradientCache = new LongSparseArray();
      this.radialGradientCache = new LongSparseArray();
      this.path = new Path();
      this.paint = new XfermodePaint(1);
      this.bounds = new RectF();
      this.pathContents = new ArrayList();
      this.lastBlurRadius = 0F;
      this.layer = layer;
      this.name = shape.name;
      this.hidden = shape.hidden;
      this.drawable = drawable;
      this.shapeType = shape.shapeType;
      this.path.setFillType(shape.fillType);
      this.cacheSteps = (int) (drawable.composition.getBoundsSize() / 32.0f);
      this.gradientColorAnimation = shape.gradientColors.createAnimation();
      // Each animation is added to the layer so it advances with the layer's progress, and this
      // content listens so onValueChanged invalidates the drawable.
      this.gradientColorAnimation.addUpdateListener(this);
      layer.addAnimation(this.gradientColorAnimation);
      this.opacityAnimation = shape.opacity.createAnimation();
      this.opacityAnimation.addUpdateListener(this);
      layer.addAnimation(this.opacityAnimation);
      startPointAnimation = shape.startPoint.createAnimation();
      startPointAnimation.addUpdateListener(this);
      layer.addAnimation(this.startPointAnimation);
      this.endPointAnimation = shape.endPoint.createAnimation();
      this.endPointAnimation.addUpdateListener(this);
      layer.addAnimation(this.endPointAnimation);
      // Blur
      if (layer.getBlur() != null) {
         blurAnimation = ((AnimatableFloatValue) layer.getBlur().animation).createAnimation();
         blurAnimation.addUpdateListener(this);
         layer.addAnimation(blurAnimation);
      }

      // Drop Shadow
      if (layer.getDropShadow() != null) {
         shadowAnimator = new WifiApShadowAnimator(this, layer, layer.getDropShadow());
      }
   }

   @Override
   public final String getName() {
      return this.name;
   }

   @Override
   public final void draw(final Canvas canvas, final Matrix parentMatrix, int parentAlpha) {
      if (!this.hidden) {
         // The merged path is rebuilt on every draw because the parent matrix and the child paths
         // can change between frames.
         this.path.reset();

         int i;
         for (i = 0; i < this.pathContents.size(); ++i) {
            this.path.addPath((this.pathContents.get(i)).getPath(), parentMatrix);
         }

         this.path.computeBounds(this.bounds, false);
         int[] colors;
         float[] positions;
         Shader shader;
         if (this.shapeType == ShapeType.LINEAR) {
            // A shader is reused while the quantized progress of both points and the colors stays
            // the same, which avoids building a new gradient each frame.
            long gradientHash = this.getGradientHash();
            shader = (Shader) this.linearGradientCache.get(gradientHash);
            if (shader == null) {
               PointF startPoint = this.startPointAnimation.getValue();
               PointF endPoint = this.endPointAnimation.getValue();
               GradientStops gradientStops = this.gradientColorAnimation.getValue();
               colors = this.resolveColors(gradientStops.colors);
               positions = gradientStops.positions;
               shader = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, colors, positions, Shader.TileMode.CLAMP);
               this.linearGradientCache.put(gradientHash, (LinearGradient) shader);
            }
         } else {
            long gradientHash = this.getGradientHash();
            shader = (Shader) this.radialGradientCache.get(gradientHash);
            if (shader == null) {
               PointF startPoint = this.startPointAnimation.getValue();
               PointF endPoint = this.endPointAnimation.getValue();
               GradientStops gradientStops = this.gradientColorAnimation.getValue();
               colors = this.resolveColors(gradientStops.colors);
               positions = gradientStops.positions;
               float x = startPoint.x;
               float y = startPoint.y;
               float x2 = endPoint.x;
               float y2 = endPoint.y;
               // The radius is the distance from start to end point; start (0,0) and end (3,4)
               // give 5.
               float hypot = (float) Math.hypot(x2 - x, y2 - y);
               // RadialGradient rejects a radius of zero or less, so coincident points fall back
               // to a tiny positive radius.
               if (hypot <= 0.0f) {
                  hypot = 0.001f;
               }

               shader = new RadialGradient(x, y, hypot, colors, positions, Shader.TileMode.CLAMP);
               this.radialGradientCache.put(gradientHash, (RadialGradient) shader);
            }
         }

         ((Shader) shader).setLocalMatrix(parentMatrix);
         // The shader carries parentMatrix as its local matrix because its gradient points are in
         // layer space, while the path was already transformed by that matrix.
         this.paint.setShader((Shader) shader);
         if (this.colorFilterAnimation != null) {
            // Present only after a color filter callback was added.
            this.paint.setColorFilter((ColorFilter) this.colorFilterAnimation.getValue());
         }
         if (blurAnimation != null){
            float blurRadius = blurAnimation.getValue();
            if (blurRadius == 0f) {
               paint.setMaskFilter(null);
            } else if (blurRadius != lastBlurRadius) {
               // Only adjust the blur radius if it won't be 0.
               paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            }
            lastBlurRadius = blurRadius;
         }
         if (shadowAnimator != null) {
            shadowAnimator.applyShadow(this.paint);
         }

         // Opacity is a percentage scaled by the parent alpha. parentAlpha 255 and opacity 50 give
         // 255/255 × 50/100 × 255 = 127.5, truncated to 127, then clamped to 0..255.
         i = (int) ((parentAlpha / 255.0F) * opacityAnimation.getValue() / 100.0F * 255.0F);
         this.paint.setAlpha(Math.max(0, Math.min(255, i)));
         canvas.drawPath(this.path, this.paint);
         DbHolder.release();
      }
   }

   @Override
   public final void getBounds(final RectF outBounds, final Matrix parentMatrix, final boolean applyParents) {
      // Reuses the path object that draw fills, so this overwrites the merged path; draw rebuilds
      // it anyway.
      this.path.reset();

      for (int i = 0; i < this.pathContents.size(); ++i) {
         this.path.addPath((this.pathContents.get(i)).getPath(), parentMatrix);
      }

      this.path.computeBounds(outBounds, false);
      outBounds.set(outBounds.left - 1.0F, outBounds.top - 1.0F, outBounds.right + 1.0F, outBounds.bottom + 1.0F);
   }

   @Override
   public final void onValueChanged() {
      this.drawable.invalidateSelf();
   }

   @Override
   public final void setContents(final List<Content> contentsBefore, final List<Content> contentsAfter) {
      // Only contents after this one are collected, and only those that provide paths;
      // contentsBefore is ignored. Each call appends to the list.
      for (int i = 0; i < contentsAfter.size(); ++i) {
         Object o;
         if ((o = contentsAfter.get(i)) instanceof PathProvider) {
            this.pathContents.add((PathProvider) o);
         }
      }

   }

   public final int getGradientHash() {
      // Progress in [0,1] is quantized to cacheSteps buckets; with 10 steps, progress 0.43 rounds
      // to 4.
      int startPointProgress = Math.round(this.startPointAnimation.progress * this.cacheSteps);
      int endPointProgress = Math.round(this.endPointAnimation.progress * this.cacheSteps);
      int colorProgress = Math.round(this.gradientColorAnimation.progress * this.cacheSteps);
      // Zero factors are skipped so they don't zero the product. For start 4, end 0 and color 10:
      // 17 × 31 × 4 = 2108, then 2108 × 31 × 10 = 653480.
      int result = 17;
      if (startPointProgress != 0) {
         // result is still 17 here, so this equals result × 31 × startPointProgress.
         result = 17 * 31 * startPointProgress;
      }

      if (endPointProgress != 0) {
         result = result * 31 * endPointProgress;
      }

      if (colorProgress != 0) {
         result = result * 31 * colorProgress;
      }

      return result;
   }

   public final int[] resolveColors(int[] colors) {
      int i;
      int i2;
      if (this.colorAnimation != null) {
         // The callback's colors replace the gradient's own colors.
         Integer[] colors2 = (Integer[]) this.colorAnimation.getValue();
         int length = colors.length;
         i2 = colors2.length;
         int i3 = 0;
         // When the counts match, the colors are copied into the array passed in, which is the one
         // held by the gradient stops. Otherwise a new array of the callback's length is returned.
         if (length == i2) {
            for (i = 0; i < colors.length; ++i) {
               colors[i] = colors2[i];
            }
         } else {
            colors = new int[colors2.length];

            while (i3 < colors2.length) {
               colors[i3] = colors2[i3];
               ++i3;
            }
         }
      }

      return colors;
   }

   @Override
   public final void resolveKeyPath(final KeyPath keyPath, int depth, final ArrayList accumulator, final KeyPath currentPartialKeyPath) {
      FloatUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
   }

   @Override
   public final void addValueCallback(ValueHolder3 callback, Object property) {
      // Properties are matched by identity. Integer.valueOf(4) and Integer.valueOf(5) return
      // cached boxes, so callers passing the same boxed constants match.
      if (property == Integer.valueOf(4)) {
         opacityAnimation.setValueCallback(callback);
      } else if (property == Constants.COLOR_FILTER_EMPTY) {
         // The previous filter animation is removed from the layer before it is replaced, so the
         // layer stops advancing it.
         if (this.colorFilterAnimation != null) {
            this.layer.removeAnimation(this.colorFilterAnimation);
         }

         // A null callback clears the override.
         if (callback == null) {
            this.colorFilterAnimation = null;
         } else {
            this.colorFilterAnimation = new ValueCallbackKeyframeAnimation(callback, null);
            this.colorFilterAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorFilterAnimation);
         }
      } else if (property == Constants.INTEGER_ARRAY_EMPTY) {
         if (this.colorAnimation != null) {
            this.layer.removeAnimation(this.colorAnimation);
         }

         if (callback == null) {
            this.colorAnimation = null;
         } else {
            // Cached shaders hold the old colors, and the cache key tracks only progress, so both
            // caches are cleared before the new colors can apply.
            this.linearGradientCache.clear();
            this.radialGradientCache.clear();
            this.colorAnimation = new ValueCallbackKeyframeAnimation(callback, null);
            this.colorAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorAnimation);
         }
      }else if (property == Constants.FLOAT_17) {
         // An existing blur animation, from the layer or an earlier call, just takes the new
         // callback. Otherwise a callback-driven one is created and registered like the others.
         if (blurAnimation != null) {
            blurAnimation.setValueCallback(callback);
         } else {
            blurAnimation = new ValueCallbackKeyframeAnimation<>(callback, null);
            blurAnimation.addUpdateListener(this);
            layer.addAnimation(blurAnimation);
         }
      } else if (property == Integer.valueOf(5) && shadowAnimator != null) {
         // Shadow properties apply only when the layer defined a drop shadow.
         shadowAnimator.color.setValueCallback(callback);
      } else if (property == Constants.FLOAT_15_ALIAS && shadowAnimator != null) {
         shadowAnimator.setAlphaCallback(callback);
      } else if (property == Constants.FLOAT_16_ALIAS && shadowAnimator != null) {
         shadowAnimator.angle.setValueCallback(callback);
      } else if (property == Constants.FLOAT_17_ALIAS && shadowAnimator != null) {
         shadowAnimator.distance.setValueCallback(callback);
      } else if (property == Constants.FLOAT_18 && shadowAnimator != null) {
         shadowAnimator.blurAnimation.setValueCallback(callback);
      }
   }
}
