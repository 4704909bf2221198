package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import androidx.collection.ArraySet;
import androidx.collection.MutableScatterMap;
import androidx.collection.ScatterMap;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.wnd.SetVolumeDummyWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class VolumeSetting extends BaseAction {
    public VolumeSetting(Map<String, Integer> vol) {
        setVolumes(vol);
    }

    public VolumeSetting() {
        this(new MutableScatterMap<String, Integer>().asMutableMap());
    }

    @Override
    public BaseAction copy() {
        Map<String, Integer> newVol = new MutableScatterMap<String, Integer>().asMutableMap();
        VolumeChangeCollector diff = new VolumeChangeCollector(currentVolumes(), newVol);
        this.volumes.forEach(diff);
        boolean hasChanged = !newVol.isEmpty();
        return hasChanged ? new VolumeSetting(newVol) : null;
    }

    @Override
    public boolean isEnabled() {
        if (volumes.isNotEmpty() && (DeviceInfoUtils.isOppo() || needsDummyWindow())) {
            Context context = BaseApp.getInstance();
            ScatterMap<String, Integer>.MapWrapper wrapper = volumes.new MapWrapper();
            AppLog.logInfo(context, "set vol: request to start an activity, " + wrapper);
            // the volumes are set from a dummy activity, one extra per stream key
            Intent intent = new Intent(context, SetVolumeDummyWnd.class);
            for (Map.Entry<String, Integer> entry : wrapper.getEntries()) {
                intent.putExtra("com.lorsaza.gphone.ap.wnd.SetVolumeDummyWnd" + entry.getKey(),
                        entry.getValue().intValue());
            }
            intent.setFlags(268435456);
            context.startActivity(intent);
            SysUtil.sleepIfNotMain(1000L);
            return true;
        }
        return applyVolumes(volumes.new MapWrapper());
    }

    @Override
    public String getName() {
        return BaseApp.getInstance().getString(R.string.action_volume);
    }

    @Override
    public void appendLogDescription(BaseApp app, StringBuilder sb) {
        sb.append("Volume");
        sb.append(", ");
        sb.append(volumes);
        sb.append("$\n");
    }

    @Override
    public String getKey() {
        return "vol";
    }

    @Override
    public String getLabel() {
        return "Volume";
    }

    @Override
    public boolean isRunnable() {
        AudioManager am = ((CoreApp) BaseApp.getInstance()).getAudioManager();
        return !am.isVolumeFixed();
    }

    @Override
    public String getDescription() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        if (volumes.isEmpty()) {
            return app.getString(R.string.not_specified);
        } else {
            StringBuilder sb = new StringBuilder();
            volumes.forEach(new VolumeTitleBuilder(sb, app));
            return sb.toString();
        }
    }

    public void setVolumes(Map<String, Integer> map) {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        AudioManager am = app.getAudioManager();
        ScatterMap.MapWrapper wrapper = (ScatterMap.MapWrapper) map;
        // clamp each value into the stream's valid range
        for (String key : (Set<String>) (Set) wrapper.getKeys()) {
            int v = (Integer) wrapper.get(key);
            int sidx = streamIndex(key);
            int min = DeviceUtils2.getStreamVolumeSafe(am, sidx);
            int max = am.getStreamMaxVolume(sidx);
            if (v < min) {
                map.put(key, min);
            } else if (v > max) {
                map.put(key, max);
            }
        }
        volumes.clear();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            volumes.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        if (json == null) {
            return new VolumeSetting();
        } else {
            try {
                json = json.getJSONObject("vl");
                MutableScatterMap<String, Integer> vol = new MutableScatterMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    try {
                        vol.set(key, json.getInt(key));
                    } catch (JSONException e) {
                        // entries without an integer value are skipped
                    }
                }
                return new VolumeSetting(vol.asMutableMap());
            } catch (JSONException e) {
                BaseApp.reportException("parse vol", e);
                return new VolumeSetting();
            }
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", "vol");
            JSONObject vl = new JSONObject();
            if (volumes != null) {
                volumes.forEach(new JsonIntSetter(vl));
            }
            json.put("vl", vl);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("volume", e);
            return null;
        }
    }

    @Override
    public void bindView(EditProfileWnd editor, int index, EditProfileWnd owner, View view, Profile2 prf) {
        this.type = index;
        TextActionViewHolder holder;
        Object tag = view.getTag();
        if(tag instanceof TextActionViewHolder ) {
            holder = (TextActionViewHolder) tag;
        } else {
            holder = new TextActionViewHolder(editor, owner, view);
            view.setTag(holder);
        }
        holder.bind(this, prf);
    }

    @Override
    public void onInit(PermissionSet perm) {
        if (DoNotDisturbUtil.isSupported()) {
            perm.addPermission("android.permission.ACCESS_NOTIFICATION_POLICY");
        }
        if (DeviceInfoUtils.isAndroid10OrNewer() &&
                (DeviceInfoUtils.isOppo() || needsDummyWindow())) {
            perm.addPermission("android.permission.SYSTEM_ALERT_WINDOW");
        }
    }

    @Override
    public boolean isConfirmable() {
        return volumes.isNotEmpty() ? isRunnable() : false;
    }

    public static boolean applyVolumes(ScatterMap.MapWrapper vol) {
        AppLog.logInfo((CoreApp) BaseApp.getInstance(), "-> before set vol: " +
                mapToJson((ScatterMap.MapWrapper) currentVolumes()) + ", ringer mode: " + RingerModeAction
                .ringerModeToString(RingerModeAction.getCurrentRingerMode()));
        boolean err = false;
        if (((CoreApp) BaseApp.getInstance()).getAudioManager().isVolumeFixed()) {
            err = true;
        } else {
            CoreApp 应用 = (CoreApp) BaseApp.getInstance();
            AudioManager am = 应用.getAudioManager();
            if (am == null) {
                AppLog.logInfo(应用, "set vol: check why AudioManager instance is null!");
                err = true;
            } else {
                try {
                    String[] arr;
                    if (vol.containsKey("r")) {
                        Integer 期望 = (Integer) vol.get("r");
                        if (期望 == null || 期望 == 0) {
                            arr = new String[]{"s", "a", "n", "c", "m", "r"};
                        } else {
                            arr = new String[]{"r", "s", "a", "n", "c", "m"};
                        }
                    } else {
                        arr = new String[]{"r", "s", "a", "n", "c", "m"};
                    }

                    ArraySet btDevices = BluetoothUtil.getConnectedDevices();
                    boolean btConnected = btDevices != null && !btDevices.isEmpty();
                    if (btConnected) {
                        AppLog.logInfo(应用, "-> bt is connected when changing volumes");
                    }
                    for (String key : arr) {
                        Integer value = (Integer) vol.get(key);
                        if (value == null)
                            continue;
                        int v = value;
                        int sidx = streamIndex(key);
                        if (sidx != -1) {
                            // wait before changing the media volume while bluetooth is connected
                            if (sidx == AudioManager.STREAM_MUSIC && btConnected) {
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    SysUtil.sleepIfNotMain(3000L);
                                }
                            }
                            am.setStreamVolume(sidx, v, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            int cur = am.getStreamVolume(sidx);
                            if (cur != v) {
                                String msg = "failed to chg '" + key +
                                        "' vol to " + v + ", cur is " + cur + ", " +
                                        RingerModeAction.ringerModeToString(am.getRingerMode());
                                synchronized (LogWriter.class) {
                                    RunLogHelper.logWarning(应用, msg);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    BaseApp.reportException("set vol", e);
                    err = true;
                }
            }
        }

        CoreApp app = (CoreApp) BaseApp.getInstance();
        AppLog.logInfo(app, "set vol: " + mapToJson(vol) + (err ? ", error" : ""));
        AppLog.logInfo(app, "-> cur vol: " + mapToJson((ScatterMap.MapWrapper) currentVolumes())
                + ", ringer mode: " + RingerModeAction.ringerModeToString(RingerModeAction.getCurrentRingerMode()));
        return !err;
    }

    public static JSONObject mapToJson(ScatterMap.MapWrapper vol) {
        JSONObject json = new JSONObject();
        if (vol != null) {
            for (Map.Entry entry : (Set<Map.Entry>) vol.entrySet()) {
                try {
                    json.put((String) entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // entries that can't be stored are skipped
                }
            }
        }
        return json;
    }

    public static int streamIndex(String key) {
        if (key.equals("c")) {
            return AudioManager.STREAM_VOICE_CALL;
        } else if (key.equals("r")) {
            return AudioManager.STREAM_RING;
        } else if (key.equals("s")) {
            return AudioManager.STREAM_SYSTEM;
        } else if (key.equals("a")) {
            return AudioManager.STREAM_ALARM;
        } else if (key.equals("m")) {
            return AudioManager.STREAM_MUSIC;
        } else if (key.equals("n")) {
            return AudioManager.STREAM_NOTIFICATION;
        } else {
            return -1;
        }
    }

    public static Map<String, Integer> currentVolumes() {
        String[] keys = {"c", "s", "r", "m", "a", "n"};
        Map<String, Integer> vol = new MutableScatterMap<String, Integer>(6).asMutableMap();
        AudioManager am = ((CoreApp) BaseApp.getInstance()).getAudioManager();
        for (String key : keys) {
            vol.put(key, am.getStreamVolume(streamIndex(key)));
        }
        return vol;
    }

    static public boolean needsDummyWindow() {
        if (!DeviceInfoUtils.isAndroid12OrNewer()) {
            return false;
        }
        if (DeviceInfoUtils.isVivo()) {
            return true;
        }
        // the result of the device check is cached as 'y' or 'n'
        LazySingleton instance = LazySingleton.getInstance();
        if (instance.fifthChar == '\u0000') {
            BaseApp app = BaseApp.getInstance();
            instance.fifthChar = (DeviceInfoUtils.isGoogleDialerGo(app)
                    || DeviceInfoUtils.isAndroidOne(app)) ? 'n' :
                    "oneplus".equalsIgnoreCase(Build.MANUFACTURER) ? 'y' : 'n';
        }
        return instance.fifthChar == 'y';
    }

    public final MutableScatterMap<String, Integer> volumes = new MutableScatterMap<>();

}
