package unnamed;

import java.util.Collection;

public final class ProviderRegistry {
    public static final Collection<ExceptionHandler> providers;

    static {
        final var iterator = StringUtils.serviceIterator();
        final ElementSource seq = new IteratorElementSource(iterator);
        // The sequence is built once at class load, and is wrapped only if it is not already a
        // CachingElementSource.
        providers = (Collection) ElementSources.asCollection(!(seq instanceof CachingElementSource) ? new CachingElementSource<>(seq) : seq);
    }
}
