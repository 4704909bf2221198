/*
 * Acts as a per-entry callback over a key-to-volume map. For each key whose value differs from the
 * one in current, it puts current's value for that key into out.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.functions.Function2;

public final class VolumeChangeCollector implements Function2 {
    public VolumeChangeCollector(Map<String, Integer> current, Map<String, Integer> out) {
        this.current = current;
        this.out = out;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        String k = (String) o;
        int v = (Integer) o1;
        Integer pv = current.get(k);
        // Keys whose values match are skipped, so out stays empty when nothing differs.
        if (pv.intValue() != v) {
            out.put(k, pv);
        }
        return null;
    }

    private final Map<String, Integer> current;
    private final Map<String, Integer> out;
}
