package unnamed;

public interface ActionFactory {

    Content create(LottieDrawable drawable, BaseLayer layer);
}
