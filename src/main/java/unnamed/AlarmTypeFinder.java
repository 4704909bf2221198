/*
 * Visitor for ScheduledAlarm records that saves the triggerTime of the first record whose priority
 * equals type into the shared AtomicLong.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlarmTypeFinder implements Function1<ScheduledAlarm, Unit> {

  public final AtomicLong /* alHMS */ found;
  public final int type;

  public AlarmTypeFinder(AtomicLong found, int type) {
    this.found = found;
    this.type = type;
  }

  @Override
  public final Unit invoke(ScheduledAlarm rec) {
    // A non-zero value means a match is already stored, so later matches in the iteration are
    // ignored.
    if (found.get() == 0) {
      if (rec.priority == type) {
        found.set(rec.triggerTime);
      }
    }
    return Unit.INSTANCE;
  }
}
