/*
 * A rule condition that matches the device's detected physical activity against a bitmask of
 * allowed activities. It serializes as JSON with type tag "mac" and the mask under "at". The same
 * six bits map to activity type codes for matching, description and trigger filters, and to string
 * resources for the summary and the editor. It needs activity-recognition permissions, and isValid
 * also requires a non-zero mask.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgPlaySrvc;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyActivityCond extends ConditionBase {
	/**
	 * Bits: 1 walking, 2 running, 4 driving, 8 cycling, 16 still, 32 unknown.
	 */
	public int activityMask;

	/**
	 * The default mask 1 selects only the first activity bit.
	 */
	public MyActivityCond(){
		this(1);
	}
	
	public MyActivityCond(int activityMask){
		this.activityMask = activityMask;
	}

	@Override
	public void addPermissions(PermissionSet set) {
		set.addPermission("com.google.android.gms.permission.ACTIVITY_RECOGNITION");
		if (DeviceInfoUtils.isAndroid10OrNewer()){
			set.addPermission("android.permission.ACTIVITY_RECOGNITION");
		}
	}

	@Override
	public ConditionBase fromJson(JSONObject jo){
		if (jo == null){
			return new MyActivityCond();
		}
		MyActivityCond rvt;
		try {
			rvt = new MyActivityCond(jo.getInt("at"));
		} catch (JSONException ex){
			BaseApp.reportException("parse my activity condition", ex);
			rvt = new MyActivityCond();
		}
		return rvt;
	}
	
	@Override
	public JSONObject toJson(){
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("t", "mac");
			jo.put("at", activityMask);
		} catch (JSONException ex){
			BaseApp.reportException("my activity cond", ex);
			jo = null;
		}
		return jo;
	}
	
	@Override
	public void describe(int indent, BaseApp context, StringBuilder sb){
		StringUtils.appendHeader(indent, sb, ": ", "MyActivity", ", ");
		String my;
		if (activityMask == 0){
			my = "not specified";
		} else {
			// mask bits and the activity type codes they stand for
			final int[] act = {1, 2, 4, 8, 16, 32};
			final int[] actDesc = {7, 8, 0, 1, 3, 4};
			StringBuilder act2 = new StringBuilder();
			for (int i = 0; i < act.length; ++i){
				if ((activityMask & act[i]) == act[i]){
					if (act2.length() != 0){
						act2.append(" or ");
					}
					act2.append(PlaceFenceType.activityName(actDesc[i]));
				}
			}
			my = act2.toString();
		}
		sb.append(my).append("$\n");
	}

	@Override
	public boolean isSupported(){
		CoreApp context = (CoreApp) BaseApp.getInstance();
		return BgPlaySrvc.hasActivityPermission(context);
	}

	@Override
	public boolean isValid() {
		if (activityMask == 0){
			return false;
		}
		return isSupported();
	}

	@Override
	public boolean matches(){
		CoreApp context = (CoreApp) BaseApp.getInstance();
		int assumedActivity = BgPlaySrvc.getActivityType(context);
		boolean matched = (activityMask & 1) == 1 && assumedActivity == 7;
		if (!matched && (activityMask & 2) == 2){
			matched = assumedActivity == 8;
		}
		if (!matched && (activityMask & 4) == 4){
			matched = assumedActivity == 0;
		}
		if (!matched && (activityMask & 8) == 8){
			matched = assumedActivity == 1;
		}
		if (!matched && (activityMask & 16) == 16){
			matched = assumedActivity == 3;
		}
		if (!matched && (activityMask & 32) == 32){
			// unknown: none of the known activity types
			return assumedActivity != 7 && assumedActivity != 8 && assumedActivity != 0 &&
					assumedActivity != 1 && assumedActivity != 2 && assumedActivity != 3;
		}
		return matched;
	}

	@Override
	public String getTypeTag(){
		return "mac";
	}

	@Override
	public String getTypeName(){
		return "MyActivity";
	}
	
	@Override
	public String getTitle(){
		CoreApp context = (CoreApp) BaseApp.getInstance();
		return context.getString(R.string.cond_my_activity);
	}

	@Override
	public String getSummary(){
		CoreApp context = (CoreApp) BaseApp.getInstance();
		if (activityMask == 0){
			return context.getString(R.string.not_specified);
		}
		final int[] act = {1, 2, 4, 8, 16, 32};
		final int[] actDesc = {
			R.string.walking,
			R.string.running,
			R.string.driving,
			R.string.cycling,
			R.string.still,
			R.string.unknown,
		};
		ArrayList<String> act2 = new ArrayList<String>();
		for (int i = 0; i < act.length; ++i){
			if ((activityMask & act[i]) == act[i]){
				act2.add(context.getString(actDesc[i]));
			}
		}
		return TextFormatter.joinLimited(act2);
	}

	@Override
	public void bindView(EditRuleWnd context, EditRuleWnd holder, View container, final Profile rule){
		BoolArrayOption my;
		Object obj = container.getTag();
		if (obj instanceof BoolArrayOption){
			my = (BoolArrayOption)obj;
		} else {
			my = new BoolArrayOption(context, holder, container);
			my.title = context.getString(R.string.dlg_longer_when_cond_changed_desc);
			final CharSequence[] items = {
				context.getString(R.string.walking),
				context.getString(R.string.running),
				context.getString(R.string.driving),
				context.getString(R.string.cycling),
				context.getString(R.string.still),
				context.getString(R.string.unknown),
			};
			final int[] values = {1, 2, 4, 8, 16, 32};
			my.entries = items;
			my.entryValues = values;
			container.setTag(my);
		}
		my.bindRule(this, rule);
	}

	@Override
	public void scheduleNextTrigger(RuleContext context, PrefSnapshot pref){
		// Mask 0 adds no filters and leaves setting05 unset.
		if (activityMask == 0){
			return;
		}
		pref.setting05 = true;
		// setting05 is set even when there is no filter list to fill.
		if (pref.setting07 == null){
			return;
		}
		final int[] act = {1, 2, 4, 8, 16, 32};
		final int[] actDesc = {7, 8, 0, 1, 3, 4};
		for (int i = 0; i < act.length; ++i){
			if ((activityMask & act[i]) == act[i]){
				pref.setting07.add(PlaceFenceType.makeFilter(actDesc[i], 1));
				pref.setting07.add(PlaceFenceType.makeFilter(actDesc[i], 2));
			}
		}
	}
}
