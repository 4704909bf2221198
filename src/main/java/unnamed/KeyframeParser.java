/*
 * Reads one keyframe from a streaming reader and builds a cyj, choosing easing curves from tangent
 * control points. parseKeyframe matches field names by their index in NAMES and keeps per-field
 * locals until the loop ends. It then picks hold, a single curve, two per-dimension curves or
 * linear easing. interpolatorFor clamps the control points, derives an integer key from them and
 * reuses a PathInterpolatorCompat curve from a weakly referenced static cache, which
 * putInterpolator fills under the same class lock.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.collection.SparseArrayCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import java.lang.ref.WeakReference;

public final class KeyframeParser
{
	/**
	 * Created lazily in interpolatorFor and always accessed under the KeyframeParser.class lock.
	 */
	public static SparseArrayCompat<WeakReference<Interpolator>> pathInterpolatorCache;
	public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

	/**
	 * Names of the fields matched while reading.
	 */
	public static final iad.hvd NAMES = iad.hvd.蘠(
			"t", "s", "e", "o", "i", "h", "to", "ti"
	);
	/**
	 * Index 0 is x and index 1 is y inside a split tangent object.
	 */
	public static final iad.hvd INTERPOLATOR_NAMES = iad.hvd.蘠("x", "y");

	/**
	 * Has three modes. Not animated reads only a value through parser, and animated reads t, s, e,
	 * o, i, h, to and ti. Animated with splitDimensions also accepts o and i as objects with
	 * separate x and y curves. scale goes to the value parser and to the to and ti points.
	 */
	public static <T> cyj<T> parseKeyframe(iad reader, cpg context, float scale, hbv<T> parser, boolean animated, boolean splitDimensions) {
		if (animated && splitDimensions) {
			reader.ڪ();
			PointF inSecond = null;
			PointF toPoint = null;
			PointF tiPoint = null;
			boolean hold = false;
			PointF outPoint = null;
			PointF inPoint = null;
			PointF outFirst = null;
			T startValue = null;
			PointF outSecond = null;
			PointF inFirst = null;
			float time = 0.0F;
			T endValue = null;
			while (reader.ァ()) {
				int index = reader.ス(NAMES);
				switch (index) {
					case 0:
						time = (float) reader.欑();
						break;
					case 1:
						startValue = parser.纇(reader, scale);
						break;
					case 2:
						endValue = parser.纇(reader, scale);
						break;
					case 3:
						// either one point or separate "x" and "y" values per dimension
						if (reader.鸀() == iad.aud.BEGIN_OBJECT) {
							reader.ڪ();
							float xFirst = 0.0F;
							float yFirst = 0.0F;
							float xSecond = 0.0F;
							float ySecond = 0.0F;
							while (reader.ァ()) {
								int axis = reader.ス(INTERPOLATOR_NAMES);
								// Names other than x and y are passed to 爢 and not stored.
								if (axis != 0) {
									if (axis != 1) {
										reader.爢();
										continue;
									}
									if (reader.鸀() == iad.aud.NUMBER) {
										ySecond = (float) reader.欑();
										yFirst = ySecond;
										continue;
									}
									reader.蘠();
									yFirst = (float) reader.欑();
									if (reader.鸀() == iad.aud.NUMBER) {
										ySecond = (float) reader.欑();
									} else {
										ySecond = yFirst;
									}
									reader.灕();
									continue;
								}
								if (reader.鸀() == iad.aud.NUMBER) {
									xSecond = (float) reader.欑();
									xFirst = xSecond;
									continue;
								}
								reader.蘠();
								xFirst = (float) reader.欑();
								if (reader.鸀() == iad.aud.NUMBER) {
									xSecond = (float) reader.欑();
								} else {
									xSecond = xFirst;
								}
								reader.灕();
							}
							outFirst = new PointF(xFirst, yFirst);
							outSecond = new PointF(xSecond, ySecond);
							reader.纇();
						} else {
							// A non-object o yields one point for both dimensions, read with
							// scale.
							outPoint = due.ڪ(reader, scale);
						}
						continue;
					case 4:
						// Same x and y handling as for o, filling inFirst and inSecond.
						if (reader.鸀() == iad.aud.BEGIN_OBJECT) {
							reader.ڪ();
							float xFirst = 0.0F;
							float yFirst = 0.0F;
							float xSecond = 0.0F;
							float ySecond = 0.0F;
							while (reader.ァ()) {
								int axis = reader.ス(INTERPOLATOR_NAMES);
								if (axis != 0) {
									if (axis != 1) {
										reader.爢();
									} else if (reader.鸀() == iad.aud.NUMBER) {
										ySecond = (float) reader.欑();
										yFirst = ySecond;
									} else {
										reader.蘠();
										yFirst = (float) reader.欑();
										if (reader.鸀() == iad.aud.NUMBER) {
											ySecond = (float) reader.欑();
										} else {
											ySecond = yFirst;
										}
										reader.灕();
									}
								} else if (reader.鸀() == iad.aud.NUMBER) {
									xSecond = (float) reader.欑();
									xFirst = xSecond;
								} else {
									reader.蘠();
									xFirst = (float) reader.欑();
									if (reader.鸀() == iad.aud.NUMBER) {
										xSecond = (float) reader.欑();
									} else {
										xSecond = xFirst;
									}
									reader.灕();
								}
							}
							inFirst = new PointF(xFirst, yFirst);
							inSecond = new PointF(xSecond, ySecond);
							reader.纇();
						} else {
							inPoint = due.ڪ(reader, scale);
						}
						break;
					case 5:
						// Only a value of 1 turns hold on.
						hold = reader.ء() == 1;
						break;
					case 6:
						toPoint = due.ڪ(reader, scale);
						break;
					case 7:
						tiPoint = due.ڪ(reader, scale);
						break;
					default:
						reader.爢();
						break;
				}
			}
			Interpolator interpolator = LINEAR_INTERPOLATOR;
			reader.纇();
			Interpolator firstInterpolator;
			Interpolator secondInterpolator;
			// Hold copies the start value into the end value and keeps linear easing. One curve
			// needs both single points, and two curves need all four split points. Any other mix,
			// such as o as an object with i as a single point, falls back to linear.
			if (hold) {
				endValue = startValue;
				firstInterpolator = null;
				secondInterpolator = null;
			} else if (outPoint != null && inPoint != null) {
				interpolator = interpolatorFor(outPoint, inPoint);
				firstInterpolator = null;
				secondInterpolator = null;
			} else if (outFirst != null && outSecond != null && inFirst != null && inSecond != null) {
				firstInterpolator = interpolatorFor(outFirst, inFirst);
				secondInterpolator = interpolatorFor(outSecond, inSecond);
				interpolator = null;
			} else {
				firstInterpolator = null;
				secondInterpolator = null;
			}
			cyj<T> keyframe;
			// The two-curve constructor is used only when both per-dimension curves exist;
			// otherwise the single interpolator is used, which stays linear unless set above.
			if (firstInterpolator != null && secondInterpolator != null) {
				keyframe = new cyj<>(context, startValue, endValue, firstInterpolator, secondInterpolator, time);
			} else {
				keyframe = new cyj<>(context, startValue, endValue, interpolator, time, null);
			}
			keyframe.黂 = toPoint;
			keyframe.髐 = tiPoint;
			return keyframe;
		}
		// Animated without split dimensions: tangents are always single points.
		if (animated) {
			reader.ڪ();
			T startValue = null;
			PointF inPoint = null;
			boolean hold = false;
			float time = 0.0F;
			PointF outPoint = null;
			PointF toPoint = null;
			PointF tiPoint = null;
			T endValue = null;
			while (reader.ァ()) {
				switch (reader.ス(NAMES)) {
					case 0:
						time = (float) reader.欑();
						break;
					case 1:
						startValue = parser.纇(reader, scale);
						break;
					case 2:
						endValue = parser.纇(reader, scale);
						break;
					case 3:
						// Tangent points are read unscaled, since interpolatorFor clamps x to [-1, 1].
						outPoint = due.ڪ(reader, 1.0F);
						break;
					case 4:
						inPoint = due.ڪ(reader, 1.0F);
						break;
					case 5:
						hold = reader.ء() == 1;
						break;
					case 6:
						toPoint = due.ڪ(reader, scale);
						break;
					case 7:
						tiPoint = due.ڪ(reader, scale);
						break;
					default:
						reader.爢();
						break;
				}
			}
			reader.纇();
			Interpolator interpolator;
			// A missing o or i, like hold, yields linear easing.
			if (hold) {
				endValue = startValue;
				interpolator = LINEAR_INTERPOLATOR;
			} else if (outPoint != null && inPoint != null) {
				interpolator = interpolatorFor(outPoint, inPoint);
			} else {
				interpolator = LINEAR_INTERPOLATOR;
			}
			cyj<T> keyframe = new cyj<>(context, startValue, endValue, interpolator, time, null);
			keyframe.黂 = toPoint;
			keyframe.髐 = tiPoint;
			return keyframe;
		}
		// Not animated: the value is read directly and wrapped with the one-argument constructor.
		T value = parser.纇(reader, scale);
		return new cyj<>(value);
	}

	/**
	 * Uses the same lock as the lookup in interpolatorFor.
	 */
	public static void putInterpolator(int hashCode, WeakReference<Interpolator> interpolator) {
		// pathInterpolatorCache must already exist; interpolatorFor creates it before it calls
		// here.
		synchronized (KeyframeParser.class) {
			pathInterpolatorCache.饖(hashCode, interpolator);
		}
	}

	/**
	 * Mutates both passed points by clamping x to [-1, 1] and y to [-100, 100], so callers see the
	 * clamped values afterwards.
	 */
	public static Interpolator interpolatorFor(PointF controlPoint1, PointF controlPoint2) {
		controlPoint1.x = aik.ڪ(controlPoint1.x, -1.0F, 1.0F);
		controlPoint1.y = aik.ڪ(controlPoint1.y, -100.0F, 100.0F);
		controlPoint2.x = aik.ڪ(controlPoint2.x, -1.0F, 1.0F);
		float y2 = aik.ڪ(controlPoint2.y, -100.0F, 100.0F);
		controlPoint2.y = y2;
		float x1 = controlPoint1.x;
		float y1 = controlPoint1.y;
		float x2 = controlPoint2.x;
		aez.hvd holder = aez.蘠;
		int hashCode;
		// The key starts at 17, or at 527 (17 × 31) times x1. Each later nonzero coordinate
		// multiplies it by 31 × value, truncating to int at each step. Example: points (0.5, 1)
		// and (0.5, 1) give 263, 8153, 126371 and then 3917501. Zero coordinates are skipped.
		if (x1 != 0.0F) {
			hashCode = (int) (527 * x1);
		} else {
			hashCode = 17;
		}
		if (y1 != 0.0F) {
			hashCode = (int) (hashCode * 31 * y1);
		}
		if (x2 != 0.0F) {
			hashCode = (int) (hashCode * 31 * x2);
		}
		if (y2 != 0.0F) {
			hashCode = (int) (hashCode * 31 * y2);
		}
		WeakReference<Interpolator> ref;
		// The lazy creation and the lookup share the class lock with putInterpolator.
		synchronized (KeyframeParser.class) {
			if (pathInterpolatorCache == null) {
				pathInterpolatorCache = new SparseArrayCompat<>();
			}
			ref = pathInterpolatorCache.纇(hashCode);
		}
		Interpolator interpolator;
		if (ref != null) {
			interpolator = ref.get();
		} else {
			interpolator = null;
		}
		// A missing entry and an entry whose curve has been collected both lead to building a new
		// curve.
		if (ref == null || interpolator == null) {
			try {
				interpolator = PathInterpolatorCompat.create(
						controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y);
			} catch (IllegalArgumentException e) {
				// For a looping path the curve is rebuilt with x1 capped at 1 and x2 raised to at
				// least 0; any other rejection falls back to a new LinearInterpolator.
				if ("The Path cannot loop back on itself.".equals(e.getMessage())) {
					interpolator = PathInterpolatorCompat.create(
							Math.min(controlPoint1.x, 1.0F), controlPoint1.y, Math.max(controlPoint2.x, 0.0F), controlPoint2.y);
				} else {
					interpolator = new LinearInterpolator();
				}
			}
			try {
				putInterpolator(hashCode, new WeakReference<>(interpolator));
			} catch (ArrayIndexOutOfBoundsException e) {
				// ignored; the interpolator is returned uncached
			}
		}
		return interpolator;
	}

}
