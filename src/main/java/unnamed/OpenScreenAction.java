/*
 * Defines the "os" profile action, which brings up a screen by starting OpenScreenDummyWnd when
 * ColorUtilsHelper.shouldSkipCheck returns true for the running app. It serializes to JSON as just
 * {"t":"os"}, parses back to a fresh instance with no fields, and is not offered for display. In
 * the editor it reuses a TextActionViewHolder cached in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.wnd.OpenScreenDummyWnd;
import com.lorsaza.gphone.aprofile.R;


import org.json.JSONException;
import org.json.JSONObject;

public final class OpenScreenAction extends BaseAction {
   @Override
   public final boolean isDisplayable() {
      return false;
   }

   /**
    * Besides reporting, this starts the activity from the application context when the check
    * passes. It then logs ok or error and returns the check result.
    */
   @Override
   public final boolean isEnabled() {
      Context context = (CoreApp)BaseApp.getInstance();
      boolean started = ColorUtilsHelper.shouldSkipCheck((CoreApp)BaseApp.getInstance());
      if (started) {
         Intent intent = new Intent(context, OpenScreenDummyWnd.class);
         intent.setFlags(268435456);
         context.startActivity(intent);
      }

      AppLog.logInfo(context, "OpenScreen: ".concat(started ? "ok" : "error"));
      return started;
   }

   @Override
   public final String getName() {
      CoreApp app = (CoreApp)BaseApp.getInstance();
      return app.getString(R.string.action_open_screen);
   }

   @Override
   public final void bindView(EditProfileWnd window, int type, EditProfileWnd owner, View view, Profile2 profile) {
      this.type = type;
      // The tag caches the holder, so a recycled view binds its existing TextActionViewHolder
      // instead of creating a new one each time.
      Object tag = view.getTag();
      Object holder = tag;
      if (!(tag instanceof TextActionViewHolder)) {
         TextActionViewHolder newHolder = new TextActionViewHolder(window, owner, view);
         view.setTag(newHolder);
         holder = newHolder;
      }

      ((TextActionViewHolder)holder).bind(this, profile);
   }

   @Override
   public final String getDescription() {
      return "";
   }

   /**
    * Returns null if building the JSON throws, after reporting the exception.
    */
   @Override
   public final JSONObject toJson() {
      JSONObject json;
      try {
         json = new JSONObject();
         json.put("t", "os");
      } catch (JSONException e) {
         BaseApp.reportException("open scr", e);
         json = null;
      }

      return json;
   }

   @Override
   public final void onInit(PermissionSet permissions) {
      // The overlay permission is requested only on Android 10 or newer, and only when the same
      // check passes.
      if (DeviceInfoUtils.isAndroid10OrNewer()) {
         if (ColorUtilsHelper.shouldSkipCheck((CoreApp)BaseApp.getInstance())) {
            permissions.addPermission("android.permission.SYSTEM_ALERT_WINDOW");
         }
      }
   }

   @Override
   public final String getKey() {
      return "os";
   }

   @Override
   public final int getPriority() {
      return 65537;
   }

   @Override
   public final boolean isRunnable() {
      return ColorUtilsHelper.shouldSkipCheck((CoreApp)BaseApp.getInstance());
   }

   @Override
   public final String getLabel() {
      return "OpenScreen";
   }

   @Override
   public final void appendLogDescription(BaseApp app, StringBuilder builder) {
      builder.append("OpenScreen");
      builder.append("$\n");
   }

   @Override
   public final BaseAction parseJson(JSONObject json) {
      return new OpenScreenAction();
   }

   @Override
   public final BaseAction copy() {
      return null;
   }
}
