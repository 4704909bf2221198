/*
 * Base for rule triggers that keep a small JSON state per rule in a file-backed store. parse picks
 * a registered prototype by the "t" key and lets it build the concrete trigger from the JSON.
 * State is loaded lazily: updateJson fills the json field from the store and marks it loaded.
 * Unless restoring, it also stamps the state with the current time and writes it back through
 * applyRule. getRule creates the store once per instance and then reuses it, so ruleId must be set
 * before the first load.
 */
package unnamed;

import android.view.View;

import androidx.collection.ScatterMap;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditTriggersWnd;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import kotlinx.coroutines.internal.Symbol;

public abstract class BaseTrigger {
   /**
    * Forms part of the store name; changing it has no effect once rulePod exists.
    */
   public long ruleId = 0L;
   public boolean loaded = false;
   public long lastTime;
   public ProfileFile rulePod = null;
   public JSONObject json = null;

   /**
    * Returns null when the "t" value has no registered trigger, or when getString throws because
    * the key is missing.
    */
   public static BaseTrigger parse(JSONObject json) {
      Random random = CoreApp.random;
      CoreApp app = (CoreApp)BaseApp.getInstance();

      try {
         String type = json.getString("t");
         BaseTrigger trigger = TriggerRegistry.registry.get(type);
         if (trigger == null) {
            AppLog.logInfo(app, "no match trigger type: " + type);
            return null;
         }

         return trigger.fromJson(json);
      } catch (JSONException e) {
         BaseApp.reportException("parse BaseTrigger", e);
         return null;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (other == null) {
         return false;
      }

      if (this == other) {
         return true;
      }

      if (other instanceof BaseTrigger) {
         return true;
      }

      return "pod".equals(other.toString());
   }

   @Override
   public final String toString() {
      return this.getDescription();
   }

   public abstract void describeTo(BaseApp app, StringBuilder builder);

   /**
    * Does nothing until updateJson has set loaded, so a trigger whose state was never read never
    * writes to its store.
    */
   public final void applyRule() {
      if (!this.loaded) {
         return;
      } else {
         Random random = CoreApp.random;
         JsonFileStore store = this.getRule((CoreApp)BaseApp.getInstance(), this.ruleId);
         JSONObject state = this.json;
         if (state != null) {
            store.save(state.toString());
         }

      }
   }

   public abstract JSONObject toJson();

   public abstract String getDescription();

   public void addPermissions(PermissionSet permissions) {
   }

   // Loads the stored state; unless restoring, stamps it with the current time and saves it.
   public JSONObject updateJson(boolean restore) {
      Random random = CoreApp.random;
      CoreApp app = (CoreApp)BaseApp.getInstance();
      if (restore) {
         long id = this.ruleId;
         JSONObject state = this.json;
         if (state == null) {
            JsonFileStore store = this.getRule(app, id);
            JSONObject stored = store.load();
            this.json = stored;
            if (stored == null) {
               this.json = new JSONObject();
            }

            state = this.json;
         }

         this.loaded = true;
         state.optLong("rst");
         // optLong gives 0 when "l" is absent, as it is in a freshly created state object.
         this.lastTime = state.optLong("l");
         return state;
      }

      long id = this.ruleId;
      JSONObject state = this.json;
      if (state == null) {
         JsonFileStore store = this.getRule(app, id);
         JSONObject stored = store.load();
         this.json = stored;
         if (stored == null) {
            this.json = new JSONObject();
         }

         state = this.json;
      }

      this.loaded = true;

      try {
         // Both keys get the same millisecond value, e.g. 1000 sets "rst" and "l" to 1000. If put
         // throws, lastTime stays set but the save is skipped.
         this.lastTime = System.currentTimeMillis();
         state.put("rst", this.lastTime);
         state.put("l", this.lastTime);
         this.applyRule();
      } catch (JSONException e) {
      }

      return state;
   }

   /**
    * Builds the name as rule_<id>-trigger_pod, e.g. rule_7-trigger_pod for id 7, and caches the
    * ProfileFile; the id argument is ignored after the first call.
    */
   public final JsonFileStore getRule(CoreApp app, long id) {
      if (this.rulePod == null) {
         Locale locale = Locale.US;
         StringBuilder name = new StringBuilder("rule_");
         name.append(id);
         name.append("-trigger_pod");
         this.rulePod = new ProfileFile(1, app, name.toString());
      }

      return this.rulePod;
   }

   public abstract void bindEditor(EditTriggersWnd window, EditTriggersWnd owner, View view, Profile state);

   public abstract PeriodicTrigger fromJson(JSONObject json);

   public abstract void reset();

   public void attach(ClosedMarker marker) {
   }

   public abstract boolean isValid();
}
