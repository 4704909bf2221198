/*
 * Pairs stop positions with colours; both arrays are kept as passed, without copying.
 */
package unnamed;

/**
 * 渐变停止点类
 * 保存颜色停止点位置和颜色值
 */
public final class GradientStops {

    public final float[] positions;
    public final int[] colors;

    public GradientStops(float[] positions, int[] colors) {
        this.positions = positions;
        this.colors = colors;
    }
}
