package unnamed;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Adds to matched each record whose level (priority) lies on the way from prevLevel to level, both
 * ends included. A negative direction means the level fell, so the span runs from level up to
 * prevLevel; otherwise it runs from prevLevel up to level.
 */
public final class AlarmCollector implements Function1<ScheduledAlarm, Unit> {

  public final int direction;
  public final int prevLevel;
  public final int level;
  public final ArrayList<ScheduledAlarm> matched;

  public AlarmCollector(int direction, int prevLevel, int level, ArrayList<ScheduledAlarm> matched) {
    this.direction = direction;
    this.prevLevel = prevLevel;
    this.level = level;
    this.matched = matched;
  }

  @Override
  public final Unit invoke(ScheduledAlarm rec) {
    final int from = direction < 0 ? level : prevLevel;
    final int to = direction < 0 ? prevLevel : level;
    if (rec.priority >= from && rec.priority <= to) {
      matched.add(rec);
    }
    return Unit.INSTANCE;
  }
}
