/*
 * Keeps the in-memory set of awareness alarm ids in line with a wanted set, stores it in the JSON
 * preference file "afa_mgr", and asks BgPlaySrvc to remove or add the matching fences. sync works
 * out the difference in two passes, removals first, and writes the preferences once in each pass
 * that has changes. dump writes a diagnostic report: the stored ids, the last known location, and
 * for each created alarm its request state, update time, distance when the id parses as a geofence
 * place, and fence state transition.
 */
package unnamed;

import android.location.Location;

import androidx.collection.MutableScatterSet;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgPlaySrvc;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.awareness.fence.FenceState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

public final class AlarmRegistry {

	/**
	 * These are the ids last sent for creation. All reads and writes go through the synchronized
	 * methods.
	 */
	public final Set<String> aids = new MutableScatterSet<String>().asMutableSet();

	/**
	 * The nested holder class creates the single instance on its first use.
	 */
	public static final class InstanceHolder {
		public static final AlarmRegistry INSTANCE = new AlarmRegistry();
	}

	/**
	 * With a current set {a,b} and a wanted set {b,c}, a is removed and c is added. If nothing
	 * differs, nothing is written and the service is not called.
	 */
	public synchronized void sync(Set<String> aids) {
		// remove old
		{
			final ArrayList<String> del = new ArrayList<>();
			for (String key : this.aids) {
				if (!aids.contains(key)) {
					del.add(key);
				}
			}
			if (del.size() > 0) {
				final CoreApp context = (CoreApp) BaseApp.getInstance();

				for (String aid : del) {
					this.aids.remove(aid);
					AppLog.logInfo(context, "to be del aw-alarm #" + aid);
				}

				JsonPrefs prefs = CacheRegistry.getOrCreate(context, "jpref", "afa_mgr");
				JsonPrefs.Editor editor = prefs.new Editor();
				// The set is saved after the removals so that the stored list matches memory
				// before the removal request goes out.
				editor.putList("aids", this.aids);
				editor.apply();

				// Only the ids that were dropped are passed, so fences that were kept are left
				// alone.
				BgPlaySrvc.startRemoveAwarenessFences(context, del);
			}
		}
		// add new
		{
			final ArrayList<String> add = new ArrayList<>();
			for (String id : aids) {
				if (!this.aids.contains(id)) {
					add.add(id);
				}
			}
			if (add.size() > 0) {
				final CoreApp context = (CoreApp) BaseApp.getInstance();
				for (String aid : add) {
					this.aids.add(aid);
					AppLog.logInfo(context, "to be add aw-alarm #" + aid);
				}

				JsonPrefs prefs = CacheRegistry.getOrCreate(context, "jpref", "afa_mgr");
				JsonPrefs.Editor editor = prefs.new Editor();
				editor.putList("aids", this.aids);
				editor.apply();

				BgPlaySrvc.startAddAwarenessFences(context, add);
			}
		}
	}

	public synchronized void dump(BaseApp app, StringBuilder msg) {
		DumpUtils.appendHeader("aw-alarms", msg);

		final JsonPrefs prefs = CacheRegistry.getOrCreate(app, "jpref", "afa_mgr");
		// The report reads back what was persisted, so a gap between the saved count and the
		// created count shows where storage and memory disagree.
		Set<String> aids = new MutableScatterSet<String>().asMutableSet();
		prefs.readStringList("aids", aids);
		DumpUtils.appendField(msg, "saved", aids.size());
		Place place = null;
		if (aids.size() > 0) {
			boolean first = true;
			for (String item : aids) {
				if (!first) {
					msg.append(", ");
				} else {
					first = false;
				}
				msg.append(item);
			}
		} else {
			// StringBuilder appends a null String as the text "null", which marks an empty saved
			// list.
			msg.append((String) null);
		}
		msg.append("$\n");

		Location loc = BgPlaySrvc.loadLastLocation(app);
		{
			if (null == loc) {
				DumpUtils.appendField(msg, "cur place", null);
			} else {
				String text = String.format(Locale.US, "%.6f,%.6f±%.0fm %s", loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), loc.getProvider());
				DumpUtils.appendField(msg, "cur place", text);
			}
		}

		DumpUtils.appendField(msg, "created alarms", this.aids.size());
		if (this.aids.size() > 0) {
			ArrayList<String> list = new ArrayList<>(this.aids);
			Collections.sort(list, new StringComparator());
			final BgPlaySrvc.AwarenessHelper helper = BgPlaySrvc.AwarenessHelper.getInstance();
			// Fence states are queried once for all ids. With no helper, the per-id state part is
			// left out.
			final FenceStateMap fenceStateMap = null != helper ? helper.queryFenceStates(null) : null;
			for (String id : list) {
				final int requestState = BgPlaySrvc.getAwarenessRequestState(app, id);
				msg.append("  ");
				msg.append(id);
				msg.append('(');
				msg.append(BgPlaySrvc.toFlagChar(requestState));
				msg.append(")");
				final long timestamp = BgPlaySrvc.getKeyedTime(app, id);
				msg.append(" upd:");
				msg.append(TimeFormat.formatDateTime(timestamp));
				{
					if (null != loc && TypeMatcher.matches(GeofenceRequest.class, id)) {
						// The previous Place is passed back in on each call, and a null result
						// skips the distance for that id.
						place = Place.fromString(id, place);
						if (null != place) {
							double dist = place.distanceTo(loc.getLatitude(), loc.getLongitude());
							msg.append(String.format(Locale.US, ", dist %.1fm", dist));
						}
					}
				}
				if (null != fenceStateMap) {
					FenceState stateMap = fenceStateMap.getFenceState(id);
					if (null != stateMap) {
						msg.append(", state ");
						msg.append(BgPlaySrvc.toFlagChar(stateMap.getPreviousState()));
						msg.append(" -> ");
						msg.append(BgPlaySrvc.toFlagChar(stateMap.getCurrentState()));
						msg.append(", upd:");
						msg.append(TimeFormat.formatDateTime(stateMap.getLastFenceUpdateTimeMillis()));
					}
				}
				msg.append("$\n");
			}
		}
	}
}
