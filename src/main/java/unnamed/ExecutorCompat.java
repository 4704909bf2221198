/*
 * Looks up ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean) by reflection once, at
 * class load; the field stays null if the lookup fails, so callers must null-check it before
 * invoking.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ExecutorCompat {
	public static final Method setRemoveOnCancelPolicyMethod;

	static {
		Method method;
		try {
			method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
		} catch (Throwable ignored) {
			method = null;
		}
		setRemoveOnCancelPolicyMethod = method;
	}
}
