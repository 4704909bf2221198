package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable style settings for one component. The styles list is stored as passed, not copied, so
 * later changes to it show through.
 */
public final class ComponentConfig implements bug {
    public final gps anchor1;
    public final gps anchor2;
    public final gps anchor3;
    public final gps anchor4;
    public final dxh.hvd dashStyle;
    public final bmf fallbackStyle;
    public final bmf labelStyle;
    public final fat metadata;
    public final float opacity;
    public final dxh.aud strokeStyle;
    public final List<bmf> styles;
    public final boolean visible;
    public final String id;

    public ComponentConfig(String id, fat metadata, gps anchor1, gps anchor2, gps anchor3, gps anchor4, bmf labelStyle, dxh.hvd dashStyle, dxh.aud strokeStyle, float opacity, ArrayList styles, bmf fallbackStyle, boolean visible) {
        this.id = id;
        this.metadata = metadata;
        this.anchor1 = anchor1;
        this.anchor2 = anchor2;
        this.anchor3 = anchor3;
        this.anchor4 = anchor4;
        this.labelStyle = labelStyle;
        this.dashStyle = dashStyle;
        this.strokeStyle = strokeStyle;
        this.opacity = opacity;
        this.styles = styles;
        this.fallbackStyle = fallbackStyle;
        this.visible = visible;
    }

    @Override
    public final ccd 蘠(bho lottieDrawable, hbl baseLayer) {
        return new gtd(lottieDrawable, baseLayer, this);
    }
}
