package unnamed;

import androidx.collection.MutableLongSet;

import java.util.Set;

/**
 * Passes each id that is not in keepIds to missingIds. The alarm map itself is not touched.
 */
public final class StaleAlarmCollector implements Callback2 {

  public final Set<Long> keepIds;
  public final MutableLongSet missingIds;

  public StaleAlarmCollector(Set<Long> keepIds, MutableLongSet missingIds) {
    this.keepIds = keepIds;
    this.missingIds = missingIds;
  }

  @Override
  public final Object apply(Object o) {
    final Long alHMS = (Long) o;
    if (!keepIds.contains(alHMS)) {
      missingIds.add(alHMS);
    }
    return null;
  }
}
