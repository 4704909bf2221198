/*
 * Two-argument function returning a Boolean from Intrinsics.areEqual: true when both are null or
 * the first equals the second; INSTANCE is the shared copy.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ResultCombiner extends Lambda implements Function2 {
    public static final ResultCombiner INSTANCE = new ResultCombiner(2);

    public ResultCombiner(int arity) {
        super(arity);
    }

    @Override // unnamed.Function2
    public final Object invoke(Object obj, Object obj2) {
        return Intrinsics.areEqual(obj, obj2);
    }
}
