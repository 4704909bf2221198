/*
 * Keyframe animation with no keyframes: progress is only stored, end progress is fixed at 1, and
 * listeners are notified only while a value callback is set.
 */
package unnamed;

import java.util.Collections;

/**
 * An animation whose value always comes from its value callback, evaluated with a fixed value.
 */
public final class StaticKeyframeAnimation<K, A> extends BaseKeyframeAnimation<K, A> {
  public final A value;

  public StaticKeyframeAnimation(ValueHolder3 valueCallback, A value) {
    super(Collections.emptyList());
    setValueCallback(valueCallback);
    this.value = value;
  }

  @Override
  public float getEndProgress() {
    return 1;
  }

  @Override
  public void setProgress(float progress) {
    this.progress = progress;
  }

  @Override
  public A getValue() {
    // Needs a value callback; the fixed value is passed as both the start and the end value.
    return (A) valueCallback.evaluate(value, value);
  }

  @Override
  public void notifyListeners() {
    if (valueCallback != null) {
      super.notifyListeners();
    }
  }

  @Override
  public A getValueInternal(Keyframe<K> keyframe, float keyframeProgress) {
    return getValue();
  }
}
