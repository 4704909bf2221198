/*
 * Plain holder of three PointF references. The no-argument constructor creates three new points at
 * the origin; the other constructor stores the points it is given.
 */
package unnamed;

import android.graphics.PointF;

public final class PointTriple {
	public final PointF first, second, third;

	public PointTriple(PointF first, PointF second, PointF third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public PointTriple() {
		this.first = new PointF();
		this.second = new PointF();
		this.third = new PointF();
	}
}
