/*
 * A zero-argument Kotlin function object that, when invoked, sets the captured BooleanHolder's
 * value to true and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FlagSetterAction extends Lambda implements Function0 {
    public final BooleanHolder flag;

    public FlagSetterAction(BooleanHolder flag) {
        super(0);
        this.flag = flag;
    }

    @Override
    public Object invoke() {
        flag.value = true;
        return Unit.INSTANCE;
    }
}
