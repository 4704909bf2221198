/*
 * Keeps a static map of triggers by key, holding one PeriodicTrigger under pod, and offers a text
 * dump and a sorted list of the registered triggers. getTriggers copies the map's values into a
 * new list in both branches and orders it by each trigger's description through nullSafeCompare.
 */
package unnamed;

import androidx.collection.MutableScatterMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class TriggerRegistry {
    /**
     * A scatter map of capacity one, exposed as a java.util.Map.
     */
    public static final Map<String, BaseTrigger> registry = new MutableScatterMap<String, BaseTrigger>(1).asMutableMap();
    static {
        registry.put("pod", new PeriodicTrigger());
    }

    public static void appendTriggerInfo(final StringBuilder sb) {
        // Writes a heading, then one fixed text line for each registered trigger.
        sb.append("\ntriggers system supported log\n=======================\n");
        for (BaseTrigger t : registry.values()) {
            sb.append("Periodic");
            sb.append(": ");
            sb.append('T');
            sb.append('\n');
        }
    }

    public static List<BaseTrigger> getTriggers(final boolean systemSupportedOnly) {
        final Collection<BaseTrigger> col = registry.values();
        final List<BaseTrigger> retList;
        if (systemSupportedOnly) {
            retList = new ArrayList<>();
            for (BaseTrigger t : col) {
                retList.add(t);
            }
        } else {
            retList = kotlin.collections.CollectionsKt.toList(col);
        }
        // sortedWith returns a new list; the descriptions are cast to Comparable for the
        // comparison.
        return kotlin.collections.CollectionsKt.sortedWith(retList, new Comparator<BaseTrigger>() {
            @Override
            public int compare(BaseTrigger o1, BaseTrigger o2) {
                return ColorUtilsHelper.nullSafeCompare((Comparable) o1.getDescription(), (Comparable) o2.getDescription());
            }
        });
    }
}
