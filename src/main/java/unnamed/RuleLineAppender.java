/*
 * Callback that appends one line per alarm to the shared builder; triggerTime 1000 and priority 2
 * give "  #1000-2%$\n".
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RuleLineAppender implements Function1<ScheduledAlarm, Unit> {
	public final StringBuilder mBuilder;

	public RuleLineAppender(StringBuilder builder) {
		mBuilder = builder;
	}

	@Override
	public Unit invoke(ScheduledAlarm alm) {
		mBuilder.append("  #").append(alm.triggerTime).append('-').append(alm.priority).append("%$\n");
		return Unit.INSTANCE;
	}
}
