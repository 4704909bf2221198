/*
 * Draws the shapes that come before a repeater several times, each copy placed by the repeater
 * transform and faded between a start and an end opacity. absorbContent must run first: it moves
 * the preceding contents into a ContentGroup, and getBounds, getPath, draw and setContents all
 * delegate to that group. The copies and offset animations and the transform are registered with
 * the layer and report changes here, and onValueChanged invalidates the drawable.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.animation.keyframe.TransformKeyframeAnimation;
import com.airbnb.lottie.animation.content.ContentGroup;
import com.airbnb.lottie.LottieProperty;

public final class RepeaterContent implements DrawableContent, PathProvider, Reorderable, BaseKeyframeAnimation.AnimationListener, ManagedTask {

    public final LottieDrawable drawable;
    public final boolean hidden;
    public final FloatKeyframeAnimation copies;
    public final FloatKeyframeAnimation offset;
    public final TransformKeyframeAnimation transform;
    public final Matrix matrix = new Matrix();
    public final BaseLayer layer;
    public final Path path = new Path();
    public final String name;
    public ContentGroup content;
    
    public RepeaterContent(LottieDrawable lottieDrawable, BaseLayer baseLayer, RectangleShapeContent repeater) {
        this.drawable = lottieDrawable;
        this.layer = baseLayer;
        this.name = repeater.type;
        this.hidden = repeater.name;
        BaseKeyframeAnimation<Float, Float> animation = repeater.origin.create();
        this.copies = (FloatKeyframeAnimation) animation;
        // Added to the layer so it advances with the layer's progress, and listened to so each
        // change reaches onValueChanged.
        baseLayer.addAnimation(this.copies);
        this.copies.addUpdateListener(this);
        BaseKeyframeAnimation<Float, Float> animation2 = ((FloatValueFactory) repeater.position).create();
        this.offset = (FloatKeyframeAnimation) animation2;
        baseLayer.addAnimation(this.offset);
        this.offset.addUpdateListener(this);
        AnimatableTransform animatableTransform = (AnimatableTransform) repeater.size;
        this.transform = new TransformKeyframeAnimation(animatableTransform);
        this.transform.addAnimationsToLayer(baseLayer);
        this.transform.addListener(this);
    }

    @Override
    public final void getBounds(RectF rectF, Matrix parentMatrix, boolean applyParents) {
        this.content.getBounds(rectF, parentMatrix, applyParents);
    }

    @Override
    public final Path getPath() {
        final Path pathFromContent = this.content.getPath();
        final Path path = this.path;
        // The same Path object is reset and refilled on each call, so a caller holding the
        // previous result sees it change.
        path.reset();
        final float floatValue = ((Number)this.copies.getValue()).floatValue();
        final float floatValue2 = ((Number)this.offset.getValue()).floatValue();
        // The copy count is truncated, so 3.7 copies gives indices 2, 1 and 0; a count under 1
        // yields an empty path.
        for (int i = (int)floatValue - 1; i >= 0; --i) {
            this.matrix.set(this.transform.getMatrixForRepeater(i + floatValue2));
            path.addPath(pathFromContent, matrix);
        }
        return path;
    }

    @Override
    public final void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        this.content.setContents(contentsBefore, contentsAfter);
    }

    @Override
    public final void onValueChanged() {
        this.drawable.invalidateSelf();
    }

    @Override
    public final void absorbContent(ListIterator<Content> listIterator) {
        // Runs only once; later calls keep the first group.
        if (this.content != null) {
            return;
        }
        // skip back to this repeater
        while (listIterator.hasPrevious() && listIterator.previous() != this)
            ;
        final ArrayList<Content> list = new ArrayList<Content>();
        // Everything before the repeater is taken out of the list: with [A, B, R, C] and the
        // iterator past C, A and B move into the group and the list becomes [R, C].
        while (listIterator.hasPrevious()) {
            list.add(listIterator.previous());
            listIterator.remove();
        }
        // Items were gathered backwards, so reversing puts A before B again.
        Collections.reverse((List<?>)list);
        this.content = new ContentGroup(this.drawable, this.layer, "Repeater", this.hidden, list, null);
    }

    @Override
    public final void resolveKeyPath(KeyPath keyPath, final int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        FloatUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public final void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        final float floatValue = ((Number)this.copies.getValue()).floatValue();
        final float floatValue2 = ((Number)this.offset.getValue()).floatValue();
        // The opacities are divided by 100 to get fractions, which then scale parentAlpha.
        final float startOpacity = ((Number)this.transform.startOpacity.getValue()).floatValue() / 100.0f;
        final float endOpacity = ((Number)this.transform.endOpacity.getValue()).floatValue() / 100.0f;
        for (int i = (int)floatValue - 1; i >= 0; --i) {
            // The matrix is reset from parentMatrix for each copy so one copy's transform does not
            // build on the previous one.
            this.matrix.set(parentMatrix);
            this.matrix.preConcat(this.transform.getMatrixForRepeater(i + floatValue2));
            // The fraction is i / copies: with 4 copies the draws use 0.75, 0.5, 0.25 and 0.
            final float opacity = FloatUtils.lerp(startOpacity, endOpacity, i / floatValue);
            this.content.draw(canvas, this.matrix, (int)(opacity * parentAlpha));
        }
    }

    @Override
    public final void addValueCallback(final LottieValueCallback lottieValueCallback, final Object o) {
        if (this.transform.灕(lottieValueCallback, o)) {
            return;
        }
        // Properties are matched by identity; when the transform call returns false and the
        // property is neither of these two, nothing is set.
        if (o == LottieProperty.REPEATER_COPIES) {
            this.copies.setValueCallback(lottieValueCallback);
        } else if (o == LottieProperty.REPEATER_OFFSET) {
            this.offset.setValueCallback(lottieValueCallback);
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
