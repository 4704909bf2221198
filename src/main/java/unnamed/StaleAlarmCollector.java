/*
 * Key visitor for a map's forEachKey. Each id not found in keepIds is added to missingIds, so the
 * caller can delete those entries after the iteration ends.
 */
package unnamed;

import androidx.collection.MutableLongSet;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StaleAlarmCollector implements Function1<Long, Unit> {

  public final Set<Long> keepIds;
  public final MutableLongSet missingIds;

  public StaleAlarmCollector(Set<Long> keepIds, MutableLongSet missingIds) {
    this.keepIds = keepIds;
    this.missingIds = missingIds;
  }

  @Override
  public final Unit invoke(Long alHMS) {
    if (!keepIds.contains(alHMS)) {
      missingIds.add(alHMS);
    }
    return Unit.INSTANCE;
  }
}
