package unnamed;

import java.util.Set;

/**
 * Picks the stored files of rules that no longer exist: "rule_<id>" and the files named after it
 * ("rule_<id>-prev_prof", "rule_<id>-trigger_pod") whose id is not in usedIds. Other names, such
 * as "rule_mgr" or "prof_…", are kept.
 */
public final class RuleFileFilter implements JsonFileStore.KeyFilter {
    public final Set<Long> usedIds;

    public RuleFileFilter(Set<Long> usedIds) {
        this.usedIds = usedIds;
    }

    @Override
    public boolean accept(String name) {
        if (!name.startsWith("rule_")) {
            return false;
        }
        final int end = name.indexOf('-');
        try {
            final long id = Long.parseLong(end < 0 ? name.substring(5) : name.substring(5, end));
            return !usedIds.contains(id);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
