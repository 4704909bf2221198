/*
 * Static helpers for path drawing that reuse per-thread scratch objects (a PathMeasure, two Paths,
 * a four-float buffer), so repeated calls on one thread do not allocate. trimPath cuts a path in
 * place down to a window given as fractions of its length, shifted by an offset and wrapped around
 * the path's end. Screen density is cached on first use. trimPath and saveLayer both end with
 * DbHolder.release.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;

public final class PathUtils {

    public static final PathMeasureHolder measureHolder = new PathMeasureHolder();

    public static final ThreadLocal<Path> pathLocal = new ThreadLocal<Path>() {
        @Override
        public Path initialValue() {
            return new Path();
        }
    };

    public static final ThreadLocal<Path> tmpPathLocal = new ThreadLocal<Path>() {
        @Override
        public Path initialValue() {
            return new Path();
        }
    };

    /**
     * sqrt(2)/2, about 0.7071: the point (ROOT_HALF, ROOT_HALF) lies at distance 1 from the
     * origin.
     */
    public static final float ROOT_HALF = (float)(Math.sqrt(2d) / 2d);

    public static final ThreadLocal<float[]> pointsLocal = new ThreadLocal<float[]>() {
        @Override
        public float[] initialValue() {
            return new float[4];
        }
    };

    /**
     * A null argument is ignored. Checked exceptions from close are swallowed, while runtime
     * exceptions are rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignoredException) {
            }
        }
    }

    public static float density = -1f;

    /**
     * -1 marks the density as not yet read; the first call takes it from the system display
     * metrics and later calls return the cached value.
     */
    public static float getDensity() {
        if (density == -1) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * Maps the origin and a unit vector at 45 degrees; translation cancels out, so the mapped
     * length is the scale. Example: scaling by 2 maps (0.7071, 0.7071) to (1.414, 1.414), and the
     * distance is 2.
     */
    public static float getMatrixScale(Matrix matrix) {
        final float[] pts = pointsLocal.get();
        pts[0] = 0f;
        pts[1] = 0f;
        pts[2] = pts[3] = ROOT_HALF;
        matrix.mapPoints(pts);
        final float distance = (float)Math.hypot(pts[2] - pts[0], pts[3] - pts[1]);
        return distance;
    }

    /**
     * s0 and s1 are fractions of the path length and startWithOffset shifts both. dst is replaced
     * by the trimmed result, or left as it is when the trim is a no-op.
     */
    public static void trimPath(@NonNull Path dst, float s0, float s1, float startWithOffset) {
        final PathMeasure pm = measureHolder.get();
        final Path path = pathLocal.get();
        final Path segPath = tmpPathLocal.get();
        pm.setPath(dst, false);
        final float totalLen = pm.getLength();
        try {
            // No-op cases: the pair (1, 0), a path shorter than 1, or a window within 0.01 of the
            // whole length.
            if (s0 == 1f && s1 == 0f) {
                return;
            }
            if (totalLen < 1f || Math.abs(s1 - s0 - 1f) < 0.01) {
                return;
            }
            // Example: length 100, s0 0.2, s1 0.6, offset 0.5 gives r0 70 and r1 110. The result
            // is 70 to 100 followed by 0 to 10.
            float r0 = s0 * totalLen;
            float r1 = s1 * totalLen;
            final float min = Math.min(r0, r1);
            r1 = Math.max(r0, r1);
            r0 = min;
            final float offset = startWithOffset * totalLen;
            r0 += offset;
            r1 += offset;
            // When both ends pass the end of the path, they are reduced with FloatUtils.mod so the
            // window starts within the path.
            if (r0 >= totalLen && r1 >= totalLen) {
                r0 = FloatUtils.mod(r0, totalLen);
                r1 = FloatUtils.mod(r1, totalLen);
            }
            if (r0 < 0) {
                r0 = FloatUtils.mod(r0, totalLen);
            }
            if (r1 < 0) {
                r1 = FloatUtils.mod(r1, totalLen);
            }
            // A zero-length window empties dst.
            if (r0 == r1) {
                dst.reset();
                return;
            }
            // If the start is not before the end, the window crosses the path's start. Making r0
            // negative lets the branch below add the piece from r0 plus the length up to the end.
            if (r0 >= r1) {
                r0 -= totalLen;
            }
            path.reset();
            // PathMeasure clamps segment bounds to 0 and the length, so this call draws only the
            // in-range part; each part opens its own contour.
            pm.getSegment(r0, r1, path, true);
            if (r1 > totalLen) {
                segPath.reset();
                pm.getSegment(0f, r1 % totalLen, segPath, true);
                path.addPath(segPath);
            } else if (r0 < 0) {
                segPath.reset();
                pm.getSegment(r0 + totalLen, totalLen, segPath, true);
                path.addPath(segPath);
            }

            dst.set(path);
        } finally {
            // Runs on every exit, including the early returns.
            DbHolder.release();
        }
    }

    /**
     * The save count from saveLayer is not returned, so callers balance this with
     * canvas.restore().
     */
    public static void saveLayer(Canvas canvas, @Nullable RectF bounds, @Nullable Paint paint) {
        canvas.saveLayer(bounds, paint);
        DbHolder.release();
    }

}
