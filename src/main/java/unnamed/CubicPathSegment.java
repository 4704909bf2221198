/*
 * Point keyframe that also carries a Path from its start value to its end value, built from the
 * source keyframe's control points when constructed.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

public final class CubicPathSegment extends Keyframe<PointF>
{
	/** The source keyframe that is turned into a CubicPathSegment */
	public final Keyframe<PointF> source;
	
	/**
	 * Null until updatePath builds it, and left unchanged when either value is null or both are
	 * equal.
	 */
	public Path path;
	
	
	public CubicPathSegment(LottieComposition composition, Keyframe<PointF> source)
	{
		super(composition, source.startValue, source.endValue,
				source.interpolator, source.xInterpolator, source.yInterpolator,
				source.startFrame, source.endFrame);
		
		this.source = source;
		
		// source must be set first, since updatePath reads its control points.
		updatePath();
	}
	
	public final void updatePath()
	{
		final boolean nullStartValue = (this.startValue == null);
		final boolean nullEndValue = (this.endValue == null);
		final boolean equalPointValues = (!nullStartValue && !nullEndValue
				&& this.startValue.equals(this.endValue.x, this.endValue.y));
		
		if (equalPointValues || nullStartValue || nullEndValue)
		{
			return;
		}
		
		final PointF startPoint = this.startValue;
		final PointF endPoInt = this.endValue;
		final PointF startControlPoint = this.source.startPathValue;
		final PointF endControlPoint = this.source.endPathValue;
		
		final Path path = new Path();
		path.moveTo(startPoint.x, startPoint.y);
		// A cubic is drawn only when both control points exist and at least one is non-zero;
		// otherwise, for example with both at (0,0), a straight line is used.
		if ((startControlPoint != null) && (endControlPoint != null)
				&& ((startControlPoint.length() != 0f) || (endControlPoint.length() != 0f)))
		{
			// control points are relative to their end points
			path.cubicTo(startPoint.x + startControlPoint.x, startPoint.y + startControlPoint.y,
					endPoInt.x + endControlPoint.x, endPoInt.y + endControlPoint.y,
					endPoInt.x, endPoInt.y);
		}
		else
		{
			path.lineTo(endPoInt.x, endPoInt.y);
		}
		this.path = path;
	}
}
