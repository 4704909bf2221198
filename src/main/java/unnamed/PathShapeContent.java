/*
 * Holds the settings of one animated shape: name, shape type, fill type, position, scale,
 * rotation, inner radius and a hidden flag. For a Lottie layer, create builds a StarShapeContentV2
 * and passes this object to it, so that content takes its geometry from these fields.
 */
package unnamed;

import android.graphics.Path;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

public final class PathShapeContent implements ActionFactory {
    public final String name;
    public final Vec2 rotation;
    public final Vec2 position;
    public final Vec2 scale;
    public final Vec2 innerRadius;
    public final ShapeType shapeType;
    public final Path.FillType fillType;
    public final boolean hidden;

    /**
     * Arguments come in a different order from the fields; rotation follows scale, and name is set
     * last.
     */
    public PathShapeContent(String name, ShapeType shapeType, Path.FillType fillType, Vec2 position, Vec2 scale, Vec2 rotation, Vec2 innerRadius, boolean hidden) {
        this.shapeType = shapeType;
        this.fillType = fillType;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.innerRadius = innerRadius;
        this.name = name;
        this.hidden = hidden;
    }

    @Override
    public Content create(LottieDrawable template, BaseLayer item) {
        return new StarShapeContentV2(template, item, this);
    }
}
