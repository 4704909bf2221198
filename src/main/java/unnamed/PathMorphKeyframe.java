/*
 * Interpolates between two shape keyframes and draws the result into a reused Path.
 * getValueInternal blends the start point and each curve's three points by keyframeProgress into
 * tempShape, then rebuilds path from tempShape. Both objects belong to this instance and are
 * overwritten on every call, so a returned Path holds only the latest frame.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

public final class PathMorphKeyframe extends BaseKeyframeAnimation {
    public final ShapeData tempShape = new ShapeData();

    public final Path path;

    public PathMorphKeyframe(List keyframes) {
        super(keyframes);
        this.path = new Path();
    }

    @Override
    public final Object getValueInternal(Keyframe keyframe, float keyframeProgress) {
        ShapeData startValue = (ShapeData)keyframe.startValue;
        ShapeData endValue = (ShapeData)keyframe.endValue;
        ShapeData shape = this.tempShape;
        if (shape.startPoint == null) {
            shape.startPoint = new PointF();
        }

        // The blended shape is closed if either end shape is closed.
        shape.closed = startValue.closed || endValue.closed;
        List curves1 = startValue.curves;
        List curves2 = endValue.curves;
        // A count mismatch is only logged; the extra curves of the longer shape are dropped by
        // using the smaller count.
        if (curves1.size() != curves2.size()) {
            WarningLog.markSeen("Curves must have the same number of control points. Shape 1: " + curves1.size() + "\tShape 2: " + curves2.size());
        }

        int pointCount = Math.min(curves1.size(), curves2.size());
        List curves = shape.curves;
        // Resizes the cached curve list to exactly pointCount, reusing existing PointTriple
        // objects. Example: 5 cached curves and shapes of 3 and 4 curves remove two, leaving 3.
        if (curves.size() < pointCount) {
            for (int i = curves.size(); i < pointCount; i++) {
                curves.add(new PointTriple());
            }
        } else if (curves.size() > pointCount) {
            for (int i = curves.size() - 1; i >= pointCount; i--) {
                curves.remove(curves.size() - 1);
            }
        }

        PointF startPoint1 = startValue.startPoint;
        PointF endPoint1 = endValue.startPoint;
        float sX = FloatUtils.lerp(startPoint1.x, endPoint1.x, keyframeProgress);
        float sY = FloatUtils.lerp(startPoint1.y, endPoint1.y, keyframeProgress);
        if (shape.startPoint == null) {
            shape.startPoint = new PointF();
        }

        shape.startPoint.set(sX, sY);

        // Runs over the resized list, so every index is valid in both curves1 and curves2.
        for (int i = curves.size() - 1; i >= 0; --i) {
            PointTriple curveStart = (PointTriple)curves1.get(i);
            PointTriple curveEnd = (PointTriple)curves2.get(i);
            PointF startPoint2 = curveStart.first;
            PointF endPoint2 = curveEnd.first;
            float cp1X = FloatUtils.lerp(startPoint2.x, endPoint2.x, keyframeProgress);
            float cp1Y = FloatUtils.lerp(startPoint2.y, endPoint2.y, keyframeProgress);
            ((PointTriple)curves.get(i)).first.set(cp1X, cp1Y);
            PointTriple newCurve = (PointTriple)curves.get(i);
            float cp2X = FloatUtils.lerp(curveStart.second.x, curveEnd.second.x, keyframeProgress);
            float cp2Y = FloatUtils.lerp(curveStart.second.y, curveEnd.second.y, keyframeProgress);
            newCurve.second.set(cp2X, cp2Y);
            newCurve = (PointTriple)curves.get(i);
            float cp3X = FloatUtils.lerp(curveStart.third.x, curveEnd.third.x, keyframeProgress);
            float cp3Y = FloatUtils.lerp(curveStart.third.y, curveEnd.third.y, keyframeProgress);
            newCurve.third.set(cp3X, cp3Y);
        }

        // Clears the previous frame's path before the new outline is drawn.
        this.path.reset();
        PointF point = shape.startPoint;
        this.path.moveTo(point.x, point.y);
        // tempPoint tracks the current pen position; it is a shared point held in FloatUtils.
        PointF tempPoint = FloatUtils.tempPoint;
        tempPoint.set(point.x, point.y);

        for(int i = 0; i < curves.size(); ++i) {
            PointTriple curve = (PointTriple)curves.get(i);
            // When the first point equals the pen position and the second equals the end point,
            // the segment is straight, so lineTo is used instead of cubicTo.
            if (!curve.first.equals(tempPoint) || !curve.second.equals(curve.third)) {
                this.path.cubicTo(curve.first.x, curve.first.y, curve.second.x, curve.second.y, curve.third.x, curve.third.y);
            } else {
                this.path.lineTo(curve.third.x, curve.third.y);
            }

            tempPoint.set(curve.third.x, curve.third.y);
        }

        if (shape.closed) {
            this.path.close();
        }

        return this.path;
    }
}
