/*
 * Abstract scheduled-task base that adds no members of its own.
 */
package unnamed;

public abstract class GenericCallbackBase extends ScheduledTask {
}
