/*
 * Builds a layer transform from up to nine keyframe animations read from a PathMotionSpec, each
 * left null when the spec lacks it. applyValueCallback swaps or creates animations by property
 * key. addAnimationsToLayer and addUpdateListener register them with a layer and with a listener.
 * getMatrix or getMatrixAtProgress then compose their current values into one Matrix. That Matrix
 * is a single reused field, so each call overwrites the previous result and callers that keep it
 * must copy it.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Collections;

public final class TransformAnimator {
    /**
     * Pivot point: getMatrix translates by its negative as the first operation applied to points,
     * and getMatrixAtProgress rotates around it.
     */
    public bck<PointF, PointF> anchorPoint;
    public bck<?, Float> endOpacity;
    public bck<?, PointF> position;
    public bck<ScaleValue, ScaleValue> scale;
    public final Matrix matrix = new Matrix();

    public bck<Float, Float> rotation;
    /**
     * Three scratch matrices for the skew step plus a 9-element row-major buffer for
     * Matrix.setValues. They are allocated only when skew is non-null at construction, and
     * applyValueCallback never creates skew later, so they exist whenever getMatrix uses them.
     */
    public final Matrix skewMatrix1;
    public final Matrix skewMatrix2;
    public final Matrix skewMatrix3;
    public fdy skew;
    public bck<Integer, Integer> opacity;
    public final float[] skewValues;
    public fdy skewAngle;
    public bck<?, Float> startOpacity;

    public TransformAnimator(PathMotionSpec pathMotionSpec) {
        fdy floatKeyframeAnimation;
        // Each spec field is read as written, including pairs whose names differ: color feeds
        // anchorPoint, the spec's opacity feeds scale, shadow feeds skew, offset feeds skewAngle,
        // scale feeds opacity, anchor feeds startOpacity and skew feeds endOpacity.
        PathSegments pathSegments = pathMotionSpec.color;
        bck<PointF, PointF> baseKeyframeAnimation;
        if (pathSegments == null) {
            baseKeyframeAnimation = null;
        } else {
            baseKeyframeAnimation = pathSegments.getSnapshot();
        }
        anchorPoint = baseKeyframeAnimation;
        PointKeyframes<PointF, PointF> pointKeyframes = pathMotionSpec.position;
        bck<?, PointF> baseKeyframeAnimation2;
        if (pointKeyframes == null) {
            baseKeyframeAnimation2 = null;
        } else {
            baseKeyframeAnimation2 = pointKeyframes.getSnapshot();
        }
        position = baseKeyframeAnimation2;
        gps animatableValue = pathMotionSpec.opacity;
        bck<ScaleValue, ScaleValue> baseKeyframeAnimation3;
        if (animatableValue == null) {
            baseKeyframeAnimation3 = null;
        } else {
            baseKeyframeAnimation3 = animatableValue.蘠();
        }
        scale = baseKeyframeAnimation3;
        FloatKeyframes floatKeyframes = pathMotionSpec.rotation;
        bck<Float, Float> baseKeyframeAnimation4;
        if (floatKeyframes == null) {
            baseKeyframeAnimation4 = null;
        } else {
            baseKeyframeAnimation4 = floatKeyframes.getSnapshot();
        }
        this.rotation = baseKeyframeAnimation4;
        FloatKeyframes floatKeyframes2 = pathMotionSpec.shadow;
        if (floatKeyframes2 == null) {
            floatKeyframeAnimation = null;
        } else {
            // Skew and skewAngle must be fdy because getMatrix reads them with 欑().
            floatKeyframeAnimation = (fdy) floatKeyframes2.getSnapshot();
        }
        this.skew = floatKeyframeAnimation;
        // The skew matrices are only needed when a skew animation exists
        if (floatKeyframeAnimation != null) {
            this.skewMatrix1 = new Matrix();
            this.skewMatrix2 = new Matrix();
            this.skewMatrix3 = new Matrix();
            this.skewValues = new float[9];
        } else {
            this.skewMatrix1 = null;
            this.skewMatrix2 = null;
            this.skewMatrix3 = null;
            this.skewValues = null;
        }
        FloatKeyframes floatKeyframes3 = pathMotionSpec.offset;
        fdy floatKeyframeAnimation2;
        if (floatKeyframes3 == null) {
            floatKeyframeAnimation2 = null;
        } else {
            floatKeyframeAnimation2 = (fdy) floatKeyframes3.getSnapshot();
        }
        this.skewAngle = floatKeyframeAnimation2;
        gps animatableValue2 = pathMotionSpec.scale;
        // Without a spec value, opacity stays null, the field default.
        if (animatableValue2 != null) {
            this.opacity = animatableValue2.蘠();
        }
        FloatKeyframes floatKeyframes4 = pathMotionSpec.anchor;
        bck<?, Float> baseKeyframeAnimation5;
        if (floatKeyframes4 != null) {
            baseKeyframeAnimation5 = floatKeyframes4.getSnapshot();
        } else {
            baseKeyframeAnimation5 = null;
        }
        startOpacity = baseKeyframeAnimation5;
        FloatKeyframes floatKeyframes5 = pathMotionSpec.skew;
        bck<?, Float> baseKeyframeAnimation6;
        if (floatKeyframes5 != null) {
            baseKeyframeAnimation6 = floatKeyframes5.getSnapshot();
        } else {
            baseKeyframeAnimation6 = null;
        }
        this.endOpacity = baseKeyframeAnimation6;
    }

    /**
     * Returns true when the key obj names a property this method handled; keys are compared by
     * identity. An existing animation receives the holder through its 襴 method. A missing one is
     * created as a StaticKeyframeAnimation with a default value: the origin for anchor and
     * position, a fresh ScaleValue, rotation 0 and opacity 100.
     */
    public final boolean applyValueCallback(ValueHolder3 valueHolder3, Object obj) {
        if (obj == Constants.POINT_ORIGIN_A) {
            bck<PointF, PointF> baseKeyframeAnimation = this.anchorPoint;
            if (baseKeyframeAnimation == null) {
                this.anchorPoint = new StaticKeyframeAnimation<>(valueHolder3, new PointF());
            } else {
                baseKeyframeAnimation.襴(valueHolder3);
            }
        } else if (obj == Constants.POINT_ORIGIN_B) {
            bck<?, PointF> baseKeyframeAnimation2 = this.position;
            if (baseKeyframeAnimation2 == null) {
                this.position = new StaticKeyframeAnimation<>(valueHolder3, new PointF());
            } else {
                baseKeyframeAnimation2.襴(valueHolder3);
            }
        } else if (obj == Constants.FLOAT_15 && this.position instanceof PointAnimatedValue) {
            PointAnimatedValue pointAnimatedValue = (PointAnimatedValue) this.position;
            ValueHolder3 valueHolder32 = pointAnimatedValue.yAnimation;
            if (valueHolder32 != null) {
                valueHolder32.secondary = null;
            }
            pointAnimatedValue.yAnimation = valueHolder3;
            if (valueHolder3 != null) {
                valueHolder3.secondary = pointAnimatedValue;
            }
        } else if (obj == Constants.FLOAT_16 && this.position instanceof PointAnimatedValue) {
            PointAnimatedValue pointAnimatedValue2 = (PointAnimatedValue) this.position;
            ValueHolder3 valueHolder33 = pointAnimatedValue2.xAnimation;
            if (valueHolder33 != null) {
                valueHolder33.secondary = null;
            }
            pointAnimatedValue2.xAnimation = valueHolder3;
            if (valueHolder3 != null) {
                valueHolder3.secondary = pointAnimatedValue2;
            }
        } else if (obj == Constants.EAC_DEFAULT) {
            bck<ScaleValue, ScaleValue> baseKeyframeAnimation5 = this.scale;
            if (baseKeyframeAnimation5 == null) {
                this.scale = new StaticKeyframeAnimation<>(valueHolder3, new ScaleValue());
            } else {
                baseKeyframeAnimation5.襴(valueHolder3);
            }
        } else if (obj == Constants.FLOAT_1) {
            bck<Float, Float> baseKeyframeAnimation6 = this.rotation;
            if (baseKeyframeAnimation6 == null) {
                this.rotation = new StaticKeyframeAnimation<>(valueHolder3, Float.valueOf(0.0f));
            } else {
                baseKeyframeAnimation6.襴(valueHolder3);
            }
        } else if (obj == Integer.valueOf(3)) {
            bck<Integer, Integer> baseKeyframeAnimation7 = this.opacity;
            if (baseKeyframeAnimation7 == null) {
                this.opacity = new StaticKeyframeAnimation<>(valueHolder3, 100);
            } else {
                baseKeyframeAnimation7.襴(valueHolder3);
            }
        } else if (obj == Constants.FLOAT_12 && this.startOpacity != null) {
            bck<?, Float> baseKeyframeAnimation8 = this.startOpacity;
            if (baseKeyframeAnimation8 == null) {
                this.startOpacity = new StaticKeyframeAnimation<>(valueHolder3, Float.valueOf(100.0f));
            } else {
                baseKeyframeAnimation8.襴(valueHolder3);
            }
        } else if (obj == Constants.FLOAT_12_1 && this.endOpacity != null) {
            bck<?, Float> baseKeyframeAnimation9 = this.endOpacity;
            if (baseKeyframeAnimation9 == null) {
                this.endOpacity = new StaticKeyframeAnimation<>(valueHolder3, Float.valueOf(100.0f));
            } else {
                baseKeyframeAnimation9.襴(valueHolder3);
            }
        } else if (obj == Constants.FLOAT_0_ALIAS && this.skew != null) {
            if (this.skew == null) {
                this.skew = new fdy(Collections.singletonList(new cyj<>(Float.valueOf(0.0f))));
            }
            this.skew.襴(valueHolder3);
        } else if (obj != Constants.FLOAT_0_ALIAS_2 || this.skewAngle == null) {
            return false;
        } else {
            if (this.skewAngle == null) {
                this.skewAngle = new fdy(Collections.singletonList(new cyj<>(Float.valueOf(0.0f))));
            }
            this.skewAngle.襴(valueHolder3);
        }
        return true;
    }

    /**
     * Zeroes the shared scratch buffer between the three setValues calls. It needs skewValues, so
     * it is valid only when skew existed at construction.
     */
    public final void resetSkewValues() {
        for (int i = 0; i < 9; i++) {
            this.skewValues[i] = 0.0f;
        }
    }

    /**
     * Hands all nine animations, null ones included, to baseLayer.饖 in a fixed order.
     */
    public final void addAnimationsToLayer(hbl baseLayer) {
        baseLayer.饖(this.opacity);
        baseLayer.饖(this.startOpacity);
        baseLayer.饖(this.endOpacity);
        baseLayer.饖(this.anchorPoint);
        baseLayer.饖(this.position);
        baseLayer.饖(this.scale);
        baseLayer.饖(this.rotation);
        baseLayer.饖(this.skew);
        baseLayer.饖(this.skewAngle);
    }

    /**
     * Registers the listener through 蘠 on each animation that is non-null.
     */
    public final void addUpdateListener(bck.hvd animationListener) {
        bck<Integer, Integer> baseKeyframeAnimation = this.opacity;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.蘠(animationListener);
        }
        bck<?, Float> baseKeyframeAnimation2 = this.startOpacity;
        if (baseKeyframeAnimation2 != null) {
            baseKeyframeAnimation2.蘠(animationListener);
        }
        bck<?, Float> baseKeyframeAnimation3 = this.endOpacity;
        if (baseKeyframeAnimation3 != null) {
            baseKeyframeAnimation3.蘠(animationListener);
        }
        bck<PointF, PointF> baseKeyframeAnimation4 = this.anchorPoint;
        if (baseKeyframeAnimation4 != null) {
            baseKeyframeAnimation4.蘠(animationListener);
        }
        bck<?, PointF> baseKeyframeAnimation5 = this.position;
        if (baseKeyframeAnimation5 != null) {
            baseKeyframeAnimation5.蘠(animationListener);
        }
        bck<ScaleValue, ScaleValue> baseKeyframeAnimation6 = this.scale;
        if (baseKeyframeAnimation6 != null) {
            baseKeyframeAnimation6.蘠(animationListener);
        }
        bck<Float, Float> baseKeyframeAnimation7 = this.rotation;
        if (baseKeyframeAnimation7 != null) {
            baseKeyframeAnimation7.蘠(animationListener);
        }
        fdy floatKeyframeAnimation = this.skew;
        if (floatKeyframeAnimation != null) {
            floatKeyframeAnimation.蘠(animationListener);
        }
        fdy floatKeyframeAnimation2 = this.skewAngle;
        if (floatKeyframeAnimation2 != null) {
            floatKeyframeAnimation2.蘠(animationListener);
        }
    }

    /**
     * Every step is a pre-concatenation, so points receive the steps in reverse code order: minus
     * anchor, then scale, skew, rotation and position. Steps whose value is an identity (zero
     * offset, zero angle, or scale 1 by 1) are skipped.
     */
    public final Matrix getMatrix() {
        this.matrix.reset();
        bck<?, PointF> baseKeyframeAnimation = this.position;
        if (baseKeyframeAnimation != null) {
            PointF value = baseKeyframeAnimation.饖();
            Matrix matrix2 = this.matrix;
            float f = value.x;
            if (f != 0.0f || value.y != 0.0f) {
                matrix2.preTranslate(f, value.y);
            }
        }
        bck<Float, Float> baseKeyframeAnimation2 = this.rotation;
        if (baseKeyframeAnimation2 != null) {
            float value2;
            // A static rotation is read through 饖(); any other rotation animation must be an fdy,
            // or the cast throws ClassCastException.
            if (baseKeyframeAnimation2 instanceof StaticKeyframeAnimation) {
                value2 = baseKeyframeAnimation2.饖().floatValue();
            } else {
                value2 = ((fdy) baseKeyframeAnimation2).欑();
            }
            Matrix matrix3 = this.matrix;
            if (value2 != 0.0f) {
                matrix3.preRotate(value2);
            }
        }
        if (this.skew != null) {
            fdy angleAnimation = this.skewAngle;
            // The skew axis angle is 90 minus skewAngle, in degrees. With no skewAngle, the
            // defaults cos 0 and sin 1 match an angle of 90, the same as skewAngle 0.
            float cos = angleAnimation == null ? 0.0f : (float) Math.cos(Math.toRadians((double) ((angleAnimation.欑() * -1.0f) + 90.0f)));
            fdy angleAnimation2 = this.skewAngle;
            float sin = angleAnimation2 == null ? 1.0f : (float) Math.sin(Math.toRadians((double) ((angleAnimation2.欑() * -1.0f) + 90.0f)));
            fdy skewAnimation = this.skew;
            float tan = (float) Math.tan(Math.toRadians((double) skewAnimation.欑()));
            resetSkewValues();
            float[] fArr = this.skewValues;
            fArr[0] = cos;
            fArr[1] = sin;
            fArr[3] = -sin;
            fArr[4] = cos;
            fArr[8] = 1.0f;
            // skewMatrix1 rotates by the axis angle, skewMatrix2 adds tan(skew) times x to y, and
            // skewMatrix3 is the inverse rotation.
            this.skewMatrix1.setValues(fArr);
            resetSkewValues();
            float[] fArr2 = this.skewValues;
            fArr2[0] = 1.0f;
            fArr2[3] = tan;
            fArr2[4] = 1.0f;
            fArr2[8] = 1.0f;
            this.skewMatrix2.setValues(fArr2);
            resetSkewValues();
            float[] fArr3 = this.skewValues;
            fArr3[0] = cos;
            fArr3[1] = -sin;
            fArr3[3] = sin;
            fArr3[4] = cos;
            fArr3[8] = 1.0f;
            this.skewMatrix3.setValues(fArr3);
            // After both preConcat calls, skewMatrix3 holds R3·S·R1, so points are rotated,
            // sheared and then rotated back. With skewAngle 0 this reduces to [[1, -tan], [0, 1]],
            // so a skew of 45 moves (0, 1) to (-1, 1).
            this.skewMatrix2.preConcat(this.skewMatrix1);
            this.skewMatrix3.preConcat(this.skewMatrix2);
            this.matrix.preConcat(this.skewMatrix3);
        }
        bck<ScaleValue, ScaleValue> baseKeyframeAnimation3 = this.scale;
        if (baseKeyframeAnimation3 != null) {
            ScaleValue value3 = baseKeyframeAnimation3.饖();
            Matrix matrix4 = this.matrix;
            float f2 = value3.x;
            if (!(f2 == 1.0f && value3.y == 1.0f)) {
                matrix4.preScale(f2, value3.y);
            }
        }
        bck<PointF, PointF> baseKeyframeAnimation4 = this.anchorPoint;
        if (baseKeyframeAnimation4 != null) {
            PointF value4 = baseKeyframeAnimation4.饖();
            Matrix matrix5 = this.matrix;
            float f3 = value4.x;
            if (f3 != 0.0f || value4.y != 0.0f) {
                matrix5.preTranslate(-f3, -value4.y);
            }
        }
        return this.matrix;
    }

    /**
     * Interpolates from identity by progress f: translation is multiplied by f, each scale factor
     * is raised to the power f, and rotation is multiplied by f around the anchor point. For
     * example, at f 0.5 a position of (10, 20) becomes (5, 10) and a scale of 4 becomes 2. Skew
     * and the anchor offset are not applied here.
     */
    public final Matrix getMatrixAtProgress(float f) {
        bck<?, PointF> baseKeyframeAnimation = this.position;
        PointF value = baseKeyframeAnimation == null ? null : baseKeyframeAnimation.饖();
        bck<ScaleValue, ScaleValue> baseKeyframeAnimation2 = this.scale;
        ScaleValue value2 = baseKeyframeAnimation2 == null ? null : baseKeyframeAnimation2.饖();
        this.matrix.reset();
        if (value != null) {
            this.matrix.preTranslate(value.x * f, value.y * f);
        }
        if (value2 != null) {
            double d = (double) f;
            this.matrix.preScale((float) Math.pow((double) value2.x, d), (float) Math.pow((double) value2.y, d));
        }
        bck<Float, Float> baseKeyframeAnimation3 = this.rotation;
        if (baseKeyframeAnimation3 != null) {
            float floatValue = baseKeyframeAnimation3.饖().floatValue();
            bck<PointF, PointF> baseKeyframeAnimation4 = this.anchorPoint;
            PointF value3 = baseKeyframeAnimation4 != null ? baseKeyframeAnimation4.饖() : null;
            // Pre-concatenated last, so the rotation acts on points before scale and translation;
            // without an anchor the rotation is around (0, 0).
            this.matrix.preRotate(floatValue * f, value3 == null ? 0.0f : value3.x, value3 == null ? 0.0f : value3.y);
        }
        return this.matrix;
    }
}
