package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stores the triggerTime of the first record whose priority equals type. Later matches are ignored
 * once the value is non-zero.
 */
public final class AlarmTypeFinder implements Callback2 {

  public final AtomicLong /* alHMS */ found;
  public final int type;

  public AlarmTypeFinder(AtomicLong found, int type) {
    this.found = found;
    this.type = type;
  }

  @Override
  public final Object apply(Object o) {
    ScheduledAlarm rec = (ScheduledAlarm) o;
    if (found.get() == 0) {
      if (rec.priority == type) {
        found.set(rec.triggerTime);
      }
    }
    return null;
  }
}
