/*
 * Describes a Lottie shape in one of two forms, picked by constructor and kept in type. Type 0
 * comes from an ItemList position, a Vec2 size and origin keyframes; it builds a
 * RoundedRectContent and prints its position and size. Type 1 comes from keyframes and a
 * PathMotionSpec; it builds Lottie's ShapeContent and uses the default toString.
 */
package unnamed;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.animation.content.ShapeContent;

public final class RectangleShapeContent implements ActionFactory {
    public final String name;
    public final FloatKeyframes origin;
    public final ItemList position;
    /**
     * Declared as Object because it holds a Vec2 for type 0 and a PathMotionSpec for type 1.
     */
    public final Object size;
    public final boolean hidden;
    public final int type;

    public RectangleShapeContent(String name, FloatKeyframes origin, FloatKeyframes position, PathMotionSpec size, boolean hidden) {
        this.type = 1;
        this.name = name;
        this.origin = origin;
        // The position parameter is declared as FloatKeyframes but is assigned to an ItemList
        // field.
        this.position = position;
        this.size = size;
        this.hidden = hidden;
    }

    public RectangleShapeContent(String name, ItemList position, Vec2 size, FloatKeyframes origin, boolean hidden) {
        this.type = 0;
        this.name = name;
        this.position = position;
        this.size = size;
        this.origin = origin;
        this.hidden = hidden;
    }

    @Override
    public String toString() {
        switch(this.type) {
            case 0:
                // The cast to Vec2 holds because type 0 is only set by the constructor that takes
                // a Vec2 size.
                return "RectangleShape{position=" + this.position + ", size=" + (Vec2)this.size + '}';
            default:
                return super.toString();
        }
    }

    @Override
    public Content create(LottieDrawable template, BaseLayer item) {
        switch(this.type) {
            case 0:
                return new RoundedRectContent(template, item, this);
            default:
                return new ShapeContent(template, item, this);
        }
    }
}
