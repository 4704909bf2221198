package unnamed;

import java.lang.invoke.MethodType;

public class MethodHandleBase {
    protected final long artFieldOrMethod;
    protected final int handleKind;
    private final MethodType type = null;
    private MethodType nominalType;
    private MethodHandleBase cachedSpreadInvoker;

    /**
     * Every field starts at zero or null. type is final and null, so it is always null.
     */
    public MethodHandleBase() {
        handleKind = 0;
        artFieldOrMethod = 0L;
    }
}
