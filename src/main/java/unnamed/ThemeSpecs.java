package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ThemeSpecs {
    /**
     * Static references taken once at class load; every use reads the same objects.
     */
    public static final AdUnitIds defaultSpec = AdUnitIds.DEFAULT_UNIT;
    public static final CoroutineContext primarySpec = CoroutineContexts.mainContext;
    public static final CoroutineContext secondarySpec = CoroutineContexts.mainNowContext;
    public static final CoroutineContext tertiarySpec = CoroutineContexts.defaultContext;
    public static final CoroutineContext quaternarySpec = CoroutineContexts.ioContext;
    public static final CoroutineContext quinarySpec = CoroutineContexts.unconfinedContext;
}
