package unnamed;

public final class RuleLineAppender implements Transform {
	public final StringBuilder mBuilder;

	public RuleLineAppender(StringBuilder builder) {
		mBuilder = builder;
	}

	@Override
	public Object apply(Object arg) {
		ScheduledAlarm alm = (ScheduledAlarm) arg;
		mBuilder.append("  #").append(alm.triggerTime).append('-').append(alm.priority).append("%$\n");
		return null;
	}
}
