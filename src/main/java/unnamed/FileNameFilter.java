package unnamed;

import java.util.Set;

/**
 * Picks the stored profile files ("prof_<id>") whose id is not in the given set, i.e. those of
 * profiles that no longer exist. Other files in the dir, such as "prof_mgr", are never picked.
 */
public final class FileNameFilter implements JsonFileStore.KeyFilter {
    public final Set<Long> profileIds;

    public FileNameFilter(Set<Long> profileIds) {
        this.profileIds = profileIds;
    }

    @Override
    public boolean accept(String name) {
        if (!name.startsWith("prof_")) {
            return false;
        }
        try {
            return !profileIds.contains(Long.parseLong(name.substring(5)));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
