package unnamed;

import androidx.core.util.Pair;

import java.util.Map;
import java.util.Set;

/**
 * A small holder of two slots, used in three ways (the kind given at construction says which):
 * 0, the cache the rule engine hands to every condition while it gathers what to schedule
 * (the calendars and the start/end offsets the calendar conditions watch); 1, a service with its
 * notification manager, for the foreground notification; 2, a key pair for a font lookup.
 */
public final class RuleContext {
    public final int kind;

    /** Calendar ids watched by calendar conditions; null while nothing is gathered. */
    public Map<Long, Boolean> calendarMap;
    /** The (start earlier, end later) offsets of those calendar conditions, in ms. */
    public Set<Pair<Integer, Integer>> offsetSet;

    public Object service;
    public Object notificationManager;

    public RuleContext() {
        this(0);
    }

    public RuleContext(int kind) {
        this.kind = kind;
    }
}
