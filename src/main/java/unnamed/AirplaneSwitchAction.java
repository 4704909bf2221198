/*
 * Switches airplane mode to the on or off state in the inherited enabled field and supplies the
 * title, root feature, WRITE_SECURE_SETTINGS permission, key "aps" and type name. apply() performs
 * the switch, parseJson() rebuilds an action from its "so" boolean, and invert() builds the action
 * that would restore the prior state.
 */
package unnamed;

import android.os.Looper;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class AirplaneSwitchAction extends BaseToggleSetting {
   public AirplaneSwitchAction(boolean on) {
      this.enabled = on;
   }

   @Override
   public final boolean apply() {
      boolean targetOn = this.enabled;
      boolean ret;
      // Only a background thread blocks here, sleeping and waiting for the mode to settle; a
      // main-thread call just requests the change and returns that result.
      if (Looper.myLooper() != Looper.getMainLooper()) {
         Looper looper = Looper.myLooper();
         Looper mainLooper = Looper.getMainLooper();
         ret = false;
         if (looper != mainLooper) {
            boolean currentOn = AirplaneMode.isSwitching();
            ret = true;
            // When the state read from AirplaneMode already matches the target, nothing is
            // switched and the call still counts as success.
            if (currentOn == targetOn) {
               AppLog.logInfo((CoreApp)BaseApp.getInstance(), "abort due to airplane already ".concat(targetOn ? "on" : "off"));
            } else {
               // AirplaneMode.lock is held for the whole request-and-wait sequence so two switches
               // cannot overlap; the turning flag is cleared after the wait whether or not
               // setAirplaneMode succeeded.
               synchronized(AirplaneMode.lock) {
                  synchronized(AirplaneMode.class) {
                     if (targetOn) {
                        AirplaneMode.airplaneTurningOn = true;
                     } else {
                        AirplaneMode.airplaneTurningOff = true;
                     }
                  }

                  ret = AirplaneMode.setAirplaneMode(targetOn);
                  if (ret) {
                     // After a successful request it pauses 2000 ms when turning on, or 5000 ms
                     // when turning off, before waiting for the target state.
                     SysUtil.sleepIfNotMain(targetOn ? 2000L : 5000L);
                     AirplaneMode.waitForAirplaneMode(targetOn);
                  }

                  synchronized(AirplaneMode.class) {
                     if (targetOn) {
                        AirplaneMode.airplaneTurningOn = false;
                     } else {
                        AirplaneMode.airplaneTurningOff = false;
                     }
                  }
               }
            }
         }
      } else {
         ret = AirplaneMode.setAirplaneMode(targetOn);
      }

      CoreApp app = (CoreApp)BaseApp.getInstance();
      StringUtils.logResult(new StringBuilder("set airplane ").append(this.enabled ? "on" : "off"), ret ? ", ok" : ", error", app);
      return ret;
   }

   @Override
   public final String getTitle() {
      return ((CoreApp)BaseApp.getInstance()).getString(R.string.action_ap_switch);
   }

   @Override
   public final void addPermissions(PermissionSet ps) {
      ps.addPermission("android.permission.WRITE_SECURE_SETTINGS");
   }

   @Override
   public final String getKey() {
      return "aps";
   }

   @Override
   public final Feature getFeature() {
      return Feature.root();
   }

   @Override
   public final boolean isSupported() {
      return AirplaneMode.isSupported();
   }

   @Override
   public final String getTypeName() {
      return "AirplaneSwitch";
   }

   @Override
   public final BaseAction parseJson(JSONObject json) {
      AirplaneSwitchAction action;
      // A null object, or a missing or non-boolean "so" value, yields an off action; parse errors
      // are reported, not thrown.
      if (json == null) {
         action = new AirplaneSwitchAction(false);
      } else {
         try {
            boolean on = json.getBoolean("so");
            action = new AirplaneSwitchAction(on);
         } catch (JSONException e) {
            BaseApp.reportException("parse airplane", e);
            action = new AirplaneSwitchAction(false);
         }
      }

      return action;
   }

   @Override
   public final BaseAction invert() {
      boolean currentState = AirplaneMode.isSwitching();
      // Returns null when the current state already equals the target, because applying this
      // action would leave nothing to undo.
      return currentState != this.enabled ? new AirplaneSwitchAction(currentState) : null;
   }
}
