/*
 * Holds one static, mutable set that starts empty.
 */
package unnamed;

import java.util.HashSet;

public final class ConstantSets {
    public static final HashSet entries = new HashSet<>();
}
