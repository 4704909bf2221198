/*
 * Scheduled cleanup that prunes the shared ProfileTracker list in three passes. The first removes
 * entries whose nonzero timestamp is not among RuleManager's running ids. The second removes
 * entries whose profile is no longer in ProfileManager. The third runs only when
 * PrefWnd.isRuleEnabled is false and removes zero-timestamp entries for profiles other than the
 * user profile.
 */
package unnamed;

import androidx.collection.ArraySet;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.util.Iterator;

public final class CleanupTask extends ScheduledTask {

	@Override
	public final void runTask() {
		final ProfileTracker holder = ProfileTracker.SingletonHolder.INSTANCE;
		ArraySet<Long> active = new ArraySet<>();
		final RuleManager registry = RuleManager.ProfileRegistryHolder.INSTANCE;
		final Long[] ruleIds = registry.getRunningIdsArray();
		if (ruleIds != null) {
			for (Long ruleId : ruleIds) {
				active.add(ruleId);
			}
		}
		// preserve only active rules
		synchronized (holder.entries) {
			final Iterator<ProfileTracker.TrackedEntry> it = holder.entries.iterator();
			while (it.hasNext()) {
				final ProfileTracker.TrackedEntry entry = it.next();
				final long ts = entry.timestamp;
				// Zero timestamps are kept in this pass; removeOthers may drop them later.
				if (ts == 0) {
					continue;
				}
				// The long timestamp is boxed to compare with the Long ids: with running ids {5,
				// 7}, entries with timestamp 5 or 7 stay and one with 9 is removed.
				if (!active.contains(ts)) {
					it.remove();
				}
			}
		}
		active = ProfileTracker.collectActiveIds(holder);
		ProfileTracker.removeUnlisted(holder, active);
		if (!PrefWnd.isRuleEnabled((CoreApp) BaseApp.getInstance())) {
			long userId = ProfileManager.SingletonHolder.INSTANCE.userProfileId.get();
			ProfileTracker.removeOthers(holder, userId);
		}
	}
}
