/*
 * Holds two PointValue points and two FloatKeyframes in final fields, which the constructor sets
 * and nothing here reassigns.
 */
package unnamed;

public final class RangePair {
	public final PointValue firstPoint;
	public final PointValue secondPoint;
	public final FloatKeyframes firstBounds;
	public final FloatKeyframes secondBounds;

	public RangePair(PointValue firstPoint, PointValue secondPoint, FloatKeyframes firstBounds, FloatKeyframes secondBounds) {
		this.firstPoint = firstPoint;
		this.secondPoint = secondPoint;
		this.firstBounds = firstBounds;
		this.secondBounds = secondBounds;
	}
}
