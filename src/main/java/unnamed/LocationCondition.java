/*
 * Rule condition that is true when the device is inside any of a list of places, or outside all of
 * them. It round-trips through JSON under the tag "lcc", describes itself for display and
 * summaries, and asks for location permissions. During scheduling it registers one geofence key
 * per place in a PrefSnapshot, up to a cap. matches() first uses the per-place awareness states
 * kept by BgPlaySrvc; when those are missing or unsettled, it compares distances from the last
 * known location against each place's accuracy radius, and FenceUpdater logs the fence states.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.view.View;

import androidx.collection.MutableObjectIntMap;

import com.lorsaza.gphone.ap.job.CheckDailyWorker;
import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgPlaySrvc;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceStateMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationCondition extends ConditionBase {
    /**
     * Null means no places were set: isValid is then false, getSummary shows the not-specified
     * text, and toJson omits the key.
     */
    public ArrayList<Place> places;
    /**
     * True checks for being within any place; false checks for being outside every place.
     */
    public boolean inside;

    public LocationCondition() {
        // Defaults to no places in inside mode.
        this(null, true);
    }

    public LocationCondition(ArrayList<Place> arrayList, boolean z) {
        this.inside = z;
        this.places = arrayList;
    }

    /**
     * Counts the existing setting07 keys that carry the chosen prefix, then appends one key per
     * place until the running count reaches the cap. Example: with 48 prefixed keys and 5 places,
     * two keys are added (49, 50), and the third place finds 50, logs "max 50 places are allowed!"
     * and returns. Both flags are set for any non-empty list, even when setting07 is null or the
     * location mode is not 2 or 3 and nothing is added.
     */
    public static void addPlaces(ArrayList<Place> arrayList, PrefSnapshot setting) {
        if (arrayList != null && arrayList.size() > 0) {
            setting.setting09 = true;
            setting.setting05 = true;
            if (setting.setting07 != null) {
                int locationMode = LocationModeHelper.getLocationMode((CoreApp) BaseApp.getInstance());
                if (locationMode == 3 || locationMode == 2) {
                    LaunchFlags.instance.started.get();
                    int maxPlaces;
                    // The cap taken here is 50.
                    if (1 != 0) {
                        maxPlaces = 50;
                    } else {
                        maxPlaces = 10;
                    }
                    Collection collection = setting.setting07;
                    int count = 0;
                    // count the fence keys already registered with the same prefix
                    countKeys: {
                        String prefix;
                        // The two class literals name different classes, and GeofenceRequest
                        // always equals itself, so the prefix is "l:" and the break is not
                        // reached.
                        if (GeofenceRequest.class.equals(PlaceFenceType.class)) {
                            prefix = "a:";
                        } else {
                            if (!GeofenceRequest.class.equals(GeofenceRequest.class)) {
                                break countKeys;
                            }
                            prefix = "l:";
                        }
                        Iterator it = collection.iterator();
                        while (it.hasNext()) {
                            if (((String) it.next()).startsWith(prefix)) {
                                count++;
                            }
                        }
                    }
                    for (Place place : arrayList) {
                        // Checked before each add, so the cap is never exceeded by new keys.
                        if (count >= maxPlaces) {
                            AppLog.logInfo((CoreApp) BaseApp.getInstance(), "max " + maxPlaces + " places are allowed!");
                            return;
                        }
                        setting.setting07.add(GeofenceRequest.keyForPlace(place));
                        count++;
                    }
                }
            }
        }
    }

    @Override
    public final ConditionBase fromJson(JSONObject jSONObject) {
        // Null input gives the default condition: no places, inside mode.
        if (jSONObject == null) {
            return new LocationCondition();
        }
        try {
            ArrayList arrayList;
            // A missing "inside" key defaults to true.
            boolean optBoolean = jSONObject.optBoolean("inside", true);
            if (jSONObject.has("places")) {
                JSONArray jSONArray = jSONObject.getJSONArray("places");
                int length = jSONArray.length();
                arrayList = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    Place fromJson = Place.fromJson(jSONArray.getJSONObject(i));
                    // Entries that Place.fromJson returns as null are dropped, so the list can be
                    // shorter than the JSON array.
                    if (fromJson != null) {
                        arrayList.add(fromJson);
                    }
                }
            } else {
                // With no "places" key, places stays null, which isValid rejects.
                arrayList = null;
            }
            return new LocationCondition(arrayList, optBoolean);
        } catch (JSONException e) {
            // Any parse failure is reported and the default condition is returned, so partly read
            // places are discarded.
            BaseApp.reportException("parse location condition", e);
            return new LocationCondition();
        }
    }

    @Override
    public final void addPermissions(PermissionSet permissionSet) {
        permissionSet.addPermission("android.permission.ACCESS_FINE_LOCATION");
        // Background location is requested only on Android 10 or newer.
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            permissionSet.addPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
    }

    @Override
    public final boolean isSupported() {
        CoreApp instance = (CoreApp) BaseApp.getInstance();
        // Location modes 0 and 1 make the condition unsupported only while CheckDailyWorker is not
        // running; otherwise PlaceManager decides.
        if (!CheckDailyWorker.running.get()) {
            int locationMode = LocationModeHelper.getLocationMode(instance);
            if (locationMode == 0 || locationMode == 1) {
                return false;
            }
        }
        return PlaceManager.isSupported(instance);
    }

    @Override
    public final JSONObject toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            // The "t" value matches getTypeTag, so fromJson's caller can pick this type.
            jSONObject.put("t", "lcc");
            jSONObject.put("inside", this.inside);
            if (this.places != null) {
                JSONArray jSONArray = new JSONArray();
                Iterator it = this.places.iterator();
                while (it.hasNext()) {
                    JSONObject json = ((Place) it.next()).toJson();
                    if (json != null) {
                        jSONArray.put(json);
                    }
                }
                jSONObject.put("places", jSONArray);
            }
            // When places is null the "places" key is left out, and fromJson reads that back as
            // null.
            return jSONObject;
        } catch (JSONException e) {
            BaseApp.reportException("location cond", e);
            // On failure this returns null instead of a partial object.
            return null;
        }
    }

    @Override
    public final void describe(int i, BaseApp baseApp, StringBuilder sb) {
        StringUtils.appendHeader(i, sb, ": ", "Location", ", ");
        String string = this.inside ? "inside" : "outside";
        sb.append(string);
        sb.append("$\n");
        if (this.places != null) {
            sb.append("  places:");
            Iterator it = this.places.iterator();
            int i2 = 1;
            while (it.hasNext()) {
                Place place = (Place) it.next();
                // i2 marks the first place, so commas go only between names.
                if (i2 != 0) {
                    i2 = 0;
                } else {
                    sb.append(',');
                }
                sb.append(place.toDisplayString(baseApp, false, true));
            }
            sb.append("$\n");
        }
    }

    @Override
    public final boolean isValid() {
        // An empty but non-null list still passes here when supported, although matches() returns
        // false for it.
        return this.places == null ? false : isSupported();
    }

    @Override
    public final boolean matches() {
        // Created up front; both branches below use it to log fence states after the check.
        FenceUpdater fenceUpdater = new FenceUpdater(this);
        CoreApp instance = (CoreApp) BaseApp.getInstance();
        AppLog.logInfo(instance, "Location, rule #" + this.ruleId);
        ArrayList<Place> placeList = this.places;
        boolean result;
        if (placeList != null && placeList.size() != 0) {
            ArrayList insidePlaces = new ArrayList<>();
            // Holds each place's awareness state for the second pass below.
            MutableObjectIntMap awarenessStates = new MutableObjectIntMap<>();
            Iterator<Place> it = this.places.iterator();
            // stays true while every place is still only registered with awareness
            boolean statesPending = true;
            Boolean awarenessResult;
            scan:
            while (true) {
                boolean hasNext = it.hasNext();
                awarenessResult = null;
                if (!hasNext) {
                    if (!statesPending) {
                        // Second pass in list order: the first place with state 2 (within the
                        // place) decides, giving TRUE in inside mode and FALSE in outside mode.
                        // State 1 is skipped, and any other state abandons the awareness path. If
                        // every place is 1, inside mode gives FALSE and outside mode TRUE.
                        // Example: inside mode with A=1, B=2 gives TRUE.
                        for (Place place : this.places) {
                            int state = awarenessStates.getOrDefault(place, 0);
                            if (state == 2) {
                                if (this.inside) {
                                    awarenessResult = Boolean.TRUE;
                                    break scan;
                                }
                                awarenessResult = Boolean.FALSE;
                                break scan;
                            }
                            if (state == 1) {
                                continue;
                            }
                            break scan;
                        }
                        if (this.inside) {
                            awarenessResult = Boolean.FALSE;
                            break;
                        }
                        awarenessResult = Boolean.TRUE;
                    }
                    break;
                }
                Place place = it.next();
                String keyForPlace = GeofenceRequest.keyForPlace(place);
                int awarenessRequestState = BgPlaySrvc.getAwarenessRequestState(instance, keyForPlace);
                int geofenceRequestState = BgPlaySrvc.getGeofenceRequestState(instance, keyForPlace);
                // Stops the scan with awarenessResult null, so the location fallback decides.
                if (awarenessRequestState == 0) {
                    break;
                }
                awarenessStates.set(place, awarenessRequestState);
                if (geofenceRequestState == 0 && awarenessRequestState == 1) {
                    continue;
                }
                statesPending = false;
            }
            String outside = "outside";
            // The awareness verdict stands; the location is used only to log distances and to spot
            // a state that disagrees with them.
            if (awarenessResult != null) {
                boolean awarenessValue = awarenessResult;
                Location loadLastLocation = BgPlaySrvc.loadLastLocation(instance);
                if (loadLastLocation != null) {
                    double latitude = loadLastLocation.getLatitude();
                    double longitude = loadLastLocation.getLongitude();
                    float accuracy = loadLastLocation.getAccuracy();
                    String message = String.format(Locale.US, "cur %.6f,%.6f\u00b1%.0fm %s(awareness), check %s",
                            Double.valueOf(latitude), Double.valueOf(longitude), Float.valueOf(accuracy),
                            loadLastLocation.getProvider(), this.inside ? "inside" : outside);
                    AppLog.logTimed(instance, message, loadLastLocation.getTime());
                    boolean needsUpdate = false;
                    for (Place place2 : this.places) {
                        double distanceTo = place2.distanceTo(latitude, longitude);
                        String keyForPlace2 = GeofenceRequest.keyForPlace(place2);
                        int awarenessRequestState2 = BgPlaySrvc.getAwarenessRequestState(instance, keyForPlace2);
                        String stateFlag = BgPlaySrvc.toFlagChar(awarenessRequestState2);
                        long keyedTime = BgPlaySrvc.getKeyedTime(instance, keyForPlace2);
                        AppLog.logTimed(instance, String.format(Locale.US, "-> #%s dist %.1fm, %s", keyForPlace2,
                                Double.valueOf(distanceTo), stateFlag), keyedTime);
                        // A disagreement is state 2 with a distance beyond the place's accuracy
                        // radius, or state 1 with a distance within it. Example: radius 100,
                        // distance 140 and state 2 set needsUpdate.
                        if (!needsUpdate && (awarenessRequestState2 == 2 && distanceTo > place2.accuracy
                                || awarenessRequestState2 == 1 && distanceTo <= place2.accuracy)) {
                            needsUpdate = true;
                        }
                    }
                    if (needsUpdate) {
                        fenceUpdater.updateFences(instance, latitude, longitude);
                    }
                } else {
                    AppLog.logInfo(instance, "no last place fence location");
                }
                // Returned even when no last location could be loaded.
                result = awarenessValue;
            } else {
                Location loadLastLocation2 = BgPlaySrvc.loadLastLocation(instance);
                String str3;
                // Falls back from the stored placefence location to the best provider location;
                // str3 records which source the log line names.
                if (loadLastLocation2 == null) {
                    loadLastLocation2 = LocationCache.findBestLocation();
                    str3 = "providers";
                } else {
                    str3 = "placefence";
                }
                if (loadLastLocation2 != null) {
                    double latitude2 = loadLastLocation2.getLatitude();
                    double longitude2 = loadLastLocation2.getLongitude();
                    loadLastLocation2.getAccuracy();
                    // The first place within its accuracy radius settles the result: true in
                    // inside mode, false in outside mode. With no place in range, inside mode
                    // gives false and outside mode true. Example: outside mode, radius 100,
                    // distances 250 and 400 give true.
                    Iterator<Place> it3 = this.places.iterator();
                    boolean matched;
                    while (true) {
                        if (it3.hasNext()) {
                            Place place = it3.next();
                            double distanceTo2 = place.distanceTo(latitude2, longitude2);
                            int radius = place.accuracy;
                            if (!(distanceTo2 <= radius)) {
                                continue;
                            }
                            if (!this.inside) {
                                matched = false;
                                break;
                            }
                        } else if (this.inside) {
                            matched = false;
                            break;
                        }
                        matched = true;
                        break;
                    }
                    double latitude3 = loadLastLocation2.getLatitude();
                    double longitude3 = loadLastLocation2.getLongitude();
                    float accuracy2 = loadLastLocation2.getAccuracy();
                    AppLog.logTimed(instance,
                            String.format(Locale.US, "cur %.6f,%.6f\u00b1%.0fm %s(%s), check %s",
                            Double.valueOf(latitude3), Double.valueOf(longitude3), Float.valueOf(accuracy2),
                            loadLastLocation2.getProvider(), str3, this.inside ? "inside" : outside),
                            loadLastLocation2.getTime());
                    // Logs each place's distance and whether it lies within its radius, and
                    // collects the places within into insidePlaces.
                    for (Place place3 : this.places) {
                        double distance = place3.distanceTo(latitude3, longitude3);
                        boolean inPlace = place3.distanceTo(latitude3, longitude3) <= place3.accuracy;
                        if (inPlace) {
                            insidePlaces.add(place3);
                        }
                        AppLog.logInfo(instance,
                                String.format(Locale.US, "-> #%s dist %.1fm, %s", GeofenceRequest.keyForPlace(place3),
                                Double.valueOf(distance), inPlace ? "in" : "out"));
                    }
                    // Unlike the awareness branch, fence states are logged after every fallback
                    // check.
                    fenceUpdater.updateFences(instance, latitude3, longitude3);
                    result = matched;
                } else {
                    AppLog.logInfo(instance, "no last known location");
                    // With no location from either source, the condition is false.
                    result = false;
                }
            }
        } else {
            // Null or empty places always fail.
            result = false;
        }
        AppLog.logInfo(instance, "=> ".concat(result ? "T" : "F"));
        return result;
    }

    @Override
    public final String getTypeTag() {
        return "lcc";
    }

    @Override
    public final String getTypeName() {
        return "Location";
    }

    @Override
    public final String getSummary() {
        Context context = (CoreApp) BaseApp.getInstance();
        if (this.places == null) {
            return context.getString(R.string.not_specified);
        }
        String string = this.inside ? context.getString(R.string.inside_of) : context.getString(R.string.outside_of);
        ArrayList arrayList = new ArrayList(4);
        int i = 0;
        // Takes at most four names: the break comes after the fourth add, when i is 3. Example:
        // six places show the first four.
        for (Place place : this.places) {
            arrayList.add(place.name);
            if (i == 3) {
                break;
            }
            i++;
        }
        return StringUtils.join(string, " ", TextFormatter.joinLimited(arrayList));
    }

    @Override
    public final Feature getDefaultAction() {
        int locationMode = LocationModeHelper.getLocationMode((CoreApp) BaseApp.getInstance());
        // Modes 0 and 1 point the user to Feature.location(); other modes get sysNotSupported.
        if (locationMode == 0 || locationMode == 1) {
            return Feature.location();
        }
        return Feature.sysNotSupported();
    }

    @Override
    public final void bindView(EditRuleWnd editRuleWnd, EditRuleWnd editRuleWnd2, View view, Profile profile) {
        Object tag = view.getTag();
        // The holder is cached in the view tag, so rebinding the same view reuses it.
        if (!(tag instanceof BtViewHolder)) {
            tag = new BtViewHolder(editRuleWnd, editRuleWnd2, view);
            view.setTag(tag);
        }
        ((BtViewHolder) tag).bind(this, profile);
    }

    @Override
    public final void scheduleNextTrigger(RuleContext ruleContext, PrefSnapshot setting) {
        // Scheduling only registers place keys; addPlaces applies the cap.
        addPlaces(this.places, setting);
    }

    @Override
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.cond_location);
    }

    /**
     * Helper bound to one condition that logs the awareness fence states of its places.
     */
    public static final class FenceUpdater {
        public final LocationCondition owner;

        public FenceUpdater(LocationCondition locationCondition) {
            this.owner = locationCondition;
        }

        /**
         * Queries fence states for all place keys at once, then logs each place's distance from
         * (d, d2) with its previous and current state and the last update time. A missing helper
         * or state map logs once; a place with no state logs and is skipped.
         */
        public final void updateFences(CoreApp coreApp, double d, double d2) {
            ArrayList arrayList = new ArrayList();
            LocationCondition locationCondition = this.owner;
            for (Place place : locationCondition.places) {
                arrayList.add(GeofenceRequest.keyForPlace(place));
            }
            BgPlaySrvc.AwarenessHelper instance = BgPlaySrvc.AwarenessHelper.getInstance();
            FenceStateMap stateMap;
            if (instance != null) {
                stateMap = instance.queryFenceStates(arrayList);
            } else {
                stateMap = null;
            }
            if (stateMap != null) {
                for (Place place2 : locationCondition.places) {
                    String keyForPlace = GeofenceRequest.keyForPlace(place2);
                    FenceState fenceState = stateMap.getFenceState(keyForPlace);
                    if (fenceState == null) {
                        AppLog.logInfo(coreApp, "--> #" + keyForPlace + " no prev/cur state");
                        continue;
                    }
                    double distanceTo = place2.distanceTo(d, d2);
                    AppLog.logTimed(coreApp,
                            String.format(Locale.US, "--> #%s dist %.1fm, prev/cur %s -> %s", keyForPlace,
                            Double.valueOf(distanceTo), BgPlaySrvc.toFlagChar(fenceState.getPreviousState()),
                            BgPlaySrvc.toFlagChar(fenceState.getCurrentState())),
                            fenceState.getLastFenceUpdateTimeMillis());
                }
            } else {
                AppLog.logInfo(coreApp, "--> no state map");
            }
        }
    }
}
