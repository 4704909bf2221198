/*
 * Wraps another callback, passing the pair through and multiplying its Float result by 2.55, so 40
 * becomes 102; a null result stays null.
 */
package unnamed;

public final class AlphaScaleCallback extends ValueCallback {
    public final ValueCallback source2;

    public AlphaScaleCallback(ValueCallback source) {
        this.source2 = source;
    }

    // scales a 0..100 value to the 0..255 alpha range
    @Override
    public final Object compute(PairHolder pair) {
        Float result = (Float) this.source2.compute(pair);
        return result == null ? null : result * 2.55f;
    }
}
