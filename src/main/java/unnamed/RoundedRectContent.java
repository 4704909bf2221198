/*
 * Builds an Android Path for a rectangle with rounded corners from three animated values: size,
 * center position and corner radius. The constructor registers those animations with the layer and
 * subscribes to them. Any change clears pathValid and asks the drawable to redraw, so getPath
 * rebuilds the outline lazily on its next call and otherwise returns the cached path. Trim paths
 * found before this shape are applied to the finished outline, and keypath value callbacks are
 * routed to the matching animation.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.KeyPathElement;

public final class RoundedRectContent implements BaseKeyframeAnimation.AnimationListener, KeyPathElement, PathProvider {

	public final boolean hidden;
	public final LottieDrawable drawable;

	public final String name;
	public final BaseKeyframeAnimation<?, PointF> sizeAnimation;
	public final BaseKeyframeAnimation<?, PointF> positionAnimation;
	public final FloatKeyframeAnimation cornerRadiusAnimation;

	public final Path path = new Path();
	public final RectF rect = new RectF();
	public boolean pathValid;
	public final PathSegments pathTrimmer = new PathSegments();

	/**
	 * The corner radius comes from the shape's origin property and is cast to
	 * FloatKeyframeAnimation. This object listens to all three animations, so a change in any of
	 * them invalidates the cached path.
	 */
	public RoundedRectContent(LottieDrawable lottieDrawable, BaseLayer layer, RectangleShapeContent rectangleShape) {
		int type = rectangleShape.type;
		this.name = rectangleShape.name;
		this.hidden = rectangleShape.hidden;
		this.drawable = lottieDrawable;
		this.positionAnimation = rectangleShape.position.createAnimation();
		this.sizeAnimation = ((PointDataSource) rectangleShape.size).getSnapshot();
		BaseKeyframeAnimation<Float, Float> createAnimation = rectangleShape.origin.createAnimation();
		this.cornerRadiusAnimation = (FloatKeyframeAnimation) createAnimation;
		layer.addAnimation(this.positionAnimation);
		layer.addAnimation(this.sizeAnimation);
		layer.addAnimation(createAnimation);
		this.positionAnimation.addUpdateListener(this);
		this.sizeAnimation.addUpdateListener(this);
		createAnimation.addUpdateListener(this);
	}

	@Override
	public final void onValueChanged() {
		// The flag is cleared before invalidating so the redraw triggered here finds a stale cache
		// and rebuilds the path.
		pathValid = false;
		drawable.invalidateSelf();
	}

	@Override
	public final void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
		// Only contents ordered before this shape are scanned; contentsAfter is ignored.
		// Registering as a listener lets a trim change reach onValueChanged and invalidate the
		// path.
		for (int i = 0; i < contentsBefore.size(); i++) {
			Content content = contentsBefore.get(i);
			if (content instanceof AnimationListenerGroup) {
				AnimationListenerGroup trimPath = (AnimationListenerGroup) content;
				// Only trim paths applied simultaneously affect this shape's own path
				if (trimPath.shapeSource == ShapeMerge.Mode.SIMULTANEOUSLY) {
					pathTrimmer.trimPaths.add(trimPath);
					trimPath.addListener(this);
				}
			}
		}
	}

	@Override
	public final void onEvent(KeyPath keyPath, int depth, ArrayList list, KeyPath keyPath2) {
		// Key path matching is delegated to the shared helper, with this element passed along.
		FloatUtils.resolveKeyPath(keyPath, depth, list, keyPath2, this);
	}

	@Override
	public final void onResult(ValueHolder3 callback, Object subType) {
		// Subtypes are compared by reference against the constants; an unmatched subtype leaves
		// all three animations unchanged.
		if (subType == Constants.POINT_D) {
			sizeAnimation.setValueCallback(callback);
		} else if (subType == Constants.POINT_E) {
			positionAnimation.setValueCallback(callback);
		} else if (subType == Constants.FLOAT_0) {
			cornerRadiusAnimation.setValueCallback(callback);
		}
	}

	@Override
	public final Path getPath() {
		float x;
		float y;
		// The cached result is the same Path object, returned until an animation or trim change
		// clears pathValid.
		if (pathValid) {
			return path;
		}
		path.reset();
		// A hidden shape caches an empty path and skips both the geometry and the trims.
		if (hidden) {
			pathValid = true;
			return path;
		}
		PointF size = sizeAnimation.getValue();
		float halfWidth = size.x / 2f;
		float halfHeight = size.y / 2f;
		FloatKeyframeAnimation floatAnimation = cornerRadiusAnimation;
		
		// Corner radius is clamped so opposite arcs never overlap
		float cornerRadius = floatAnimation == null ? 0f : floatAnimation.getFloatValue();
		// Example: size 100 by 40 with radius 30 gives halves of 50 and 20, so the radius is
		// clamped to 20. A missing radius animation yields square corners, because every arc block
		// below is then skipped.
		float limit = Math.min(halfWidth, halfHeight);
		if (cornerRadius > limit) {
			cornerRadius = limit;
		}
		PointF position = positionAnimation.getValue();
		// Drawing starts on the right edge just below the top-right corner and runs clockwise in
		// screen coordinates: right edge, bottom-right arc, bottom edge, bottom-left arc, left
		// edge, top-left arc, top edge, top-right arc. With the clamped example at position (0,0),
		// the right edge runs from (50,0) to (50,0), so the two right arcs join into a semicircle.
		path.moveTo(position.x + halfWidth, (position.y - halfHeight) + cornerRadius);
		path.lineTo(position.x + halfWidth, (position.y + halfHeight) - cornerRadius);
		if (cornerRadius > 0f) {
			// Each arc's bounding box is a square with sides twice the radius, tucked into its
			// corner; the start angle picks the quadrant and every sweep is 90 degrees.
			float f5 = (position.x + halfWidth) - (cornerRadius * 2f);
			float f6 = (position.y + halfHeight) - (cornerRadius * 2f);
			rect.set(f5, f6, position.x + halfWidth, position.y + halfHeight);
			path.arcTo(rect, 0f, 90f, false);
		}
		path.lineTo((position.x - halfWidth) + cornerRadius, position.y + halfHeight);
		if (cornerRadius > 0f) {
			x = position.x - halfWidth;
			y = (position.y + halfHeight) - (cornerRadius * 2f);
			rect.set(x, y, (cornerRadius * 2f) + x, position.y + halfHeight);
			path.arcTo(rect, 90f, 90f, false);
		}
		path.lineTo(position.x - halfWidth, (position.y - halfHeight) + cornerRadius);
		if (cornerRadius > 0f) {
			x = position.x - halfWidth;
			y = position.y - halfHeight;
			rect.set(x, y, (cornerRadius * 2f) + x, (cornerRadius * 2f) + y);
			path.arcTo(rect, 180f, 90f, false);
		}
		path.lineTo((position.x + halfWidth) - cornerRadius, position.y - halfHeight);
		if (cornerRadius > 0f) {
			x = (position.x + halfWidth) - (cornerRadius * 2f);
			y = position.y - halfHeight;
			rect.set(x, y, position.x + halfWidth, (cornerRadius * 2f) + y);
			path.arcTo(rect, 270f, 90f, false);
		}
		path.close();
		// Trims are applied after close so that they act on the complete outline.
		pathTrimmer.addToPath(path);
		pathValid = true;
		return path;
	}

	@Override
	public final String getName() {
		return name;
	}
}
