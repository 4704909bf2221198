/*
 * Shared list of tracked entries, each pairing an id and a timestamp with a Profile2. The single
 * instance registers with the event bus on construction, and each of its six main-thread event
 * handlers asks the Updater to run a CleanupTask. That task prunes the list through the static
 * helpers here. Every traversal locks on the entries list itself, so any other code touching
 * entries has to do the same.
 */
package unnamed;

import androidx.collection.ArraySet;

import java.util.Iterator;
import java.util.LinkedList;

public final class ProfileTracker {

	public static final class TrackedEntry {
		public final long id;
		public final Profile2 profile;
		public final long timestamp;

		public TrackedEntry(final long i, final long ts, final Profile2 p) {
			this.id = i;
			this.profile = p;
			this.timestamp = ts;
		}
	}

    /**
     * Drops each entry whose profile id is not in active; an empty set removes every entry.
     */
    public static void removeUnlisted(final ProfileTracker tracker, final ArraySet<Long> active) {
        synchronized (tracker.entries) {
            final Iterator<TrackedEntry> it = tracker.entries.iterator();
            while (it.hasNext()) {
                final TrackedEntry entry = it.next();
                if (!active.contains(entry.profile.id)) {
                    it.remove();
                }
            }
        }
    }

	/**
	 * Only zero-timestamp entries can be removed: with current = 4, an entry (0, profile 4) stays,
	 * (0, profile 6) goes, and (3, profile 6) stays.
	 */
	public static void removeOthers(final ProfileTracker tracker, final long current) {
		synchronized (tracker.entries) {
			final Iterator<TrackedEntry> it = tracker.entries.iterator();
			while (it.hasNext()) {
				final TrackedEntry entry = it.next();
				if (entry.timestamp == 0 && current != entry.profile.id) {
					it.remove();
				}
			}
		}
	}

	public static final class Updater {
		public final CleanupTask task = new CleanupTask();
		/**
		 * The pending task is removed before being posted again, so a burst of events within 300
		 * ms yields one cleanup, run 300 ms after the last event.
		 */
		public final void schedule() {
			final MainThreadHandler handler = ToggleState.DISABLED;
			handler.removeCallbacks(task);
			handler.postDelayed(task, 300L);
		}
	}

	/**
	 * Copies the ids of all profiles in ProfileManager while holding its profilesLock.
	 */
	public static ArraySet<Long> collectActiveIds(final ProfileTracker tracker) {
		final ProfileManager registry = ProfileManager.SingletonHolder.INSTANCE;
		final ArraySet<Long> active = new ArraySet<>();
		synchronized (registry.profilesLock) {
			for (Profile2 entry : registry.profiles) {
				active.add(entry.id);
			}
		}
		return active;
	}

	public final LinkedList<TrackedEntry> entries;

	public final Updater cleaner;

	public ProfileTracker() {
		this.entries = new LinkedList<>();
		this.cleaner = new Updater();
		EventBusHolder.BusHolder.INSTANCE.register(this);
	}

	public static final class SingletonHolder {
		public static final ProfileTracker INSTANCE = new ProfileTracker();
	}

	public void onEventMainThread(InstanceHolder2 ev) {
		cleaner.schedule();
	}

	public void onEventMainThread(ProfileChangeNotifier ev) {
		cleaner.schedule();
	}

	public void onEventMainThread(ProfileHolder ev) {
		cleaner.schedule();
	}

	public void onEventMainThread(DataHolder ev) {
		cleaner.schedule();
	}

	public void onEventMainThread(RuleSelectEvent ev) {
		cleaner.schedule();
	}

	public void onEventMainThread(ProfilesChangedEvent ev) {
		cleaner.schedule();
	}

}
