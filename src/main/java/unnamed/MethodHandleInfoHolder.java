/*
 * Subclass of MethodHandleBase whose only added field is a MethodHandleInfo fixed at null.
 */
package unnamed;

import java.lang.invoke.MethodHandleInfo;

public final class MethodHandleInfoHolder extends MethodHandleBase {
    private final MethodHandleInfo info = null;
}
