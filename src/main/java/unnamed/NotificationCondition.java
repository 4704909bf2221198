/*
 * A rule condition that holds when active status-bar notifications come from selected apps (or any
 * app) and contain selected keywords (or any text), optionally inverted. The constructor turns
 * empty lists into null and builds one keywordPattern from the keywords. fromJson and toJson map
 * the fields to the keys "apns", "pns", "ans", "akws", "kws" and "un". hasCondition requires both
 * an app part and a keyword part, and it gates isValid, matches' negation and getSummary. matches
 * reads the active notifications from NotyListenerSrvc.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.ap.util.SimpleStatusBarNotification;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationCondition extends ConditionBase {
   public boolean anyApp;
   /**
    * Used for matching, while appNames is used for summaries. Serialization writes and reads the
    * two lists only together.
    */
   public ArrayList<String> packageNames;
   public ArrayList<String> appNames;
   public boolean anyKeyword;
   public ArrayList<String> keywords;
   /**
    * Built from keywords by DeviceUtils2.buildAlternationPattern; it is null exactly when keywords
    * is null.
    */
   public Pattern keywordPattern;
   public boolean negate;

   public NotificationCondition() {
      // Defaults to any app, any keyword, not negated.
      this(true, null, null, true, null, false);
   }

   public NotificationCondition(boolean anyApp, @Nullable ArrayList<String> packageNames, @Nullable ArrayList<String> appNames, boolean anyKeyword, @Nullable ArrayList<String> keywords, boolean negate) {
      super();
      this.anyApp = anyApp;
      // Empty lists become null, so null is the only "nothing selected" state the other methods
      // test for.
      this.packageNames = packageNames != null && packageNames.size() != 0 ? packageNames : null;
      this.appNames = appNames != null && appNames.size() != 0 ? appNames : null;
      this.anyKeyword = anyKeyword;
      if(keywords != null && keywords.size() != 0) {
         this.keywords = keywords;
         this.keywordPattern = DeviceUtils2.buildAlternationPattern(keywords);
      } else {
         this.keywords = null;
         this.keywordPattern = null;
      }

      this.negate = negate;
   }

   @Override
   @NotNull
   public final ConditionBase fromJson(@Nullable JSONObject obj) {
      NotificationCondition ret;
      if(obj == null) {
         ret = new NotificationCondition();
      } else {
         try {
            boolean anyApp = obj.getBoolean("apns");
            ArrayList<String> packageNames;
            ArrayList<String> appNames;
            // Both lists are read only when both keys exist; if only one is present, both stay
            // null.
            if(obj.has("pns") && obj.has("ans")) {
               JSONArray packageArray = obj.getJSONArray("pns");
               int packageCount = packageArray.length();
               packageNames = new ArrayList<>(packageCount);
               for(int i = 0; i < packageCount; i++) {
                  packageNames.add(packageArray.getString(i));
               }

               JSONArray appArray = obj.getJSONArray("ans");
               int appCount = appArray.length();
               appNames = new ArrayList<>(appCount);
               for(int i = 0; i < appCount; i++) {
                  appNames.add(appArray.getString(i));
               }
            } else {
               appNames = null;
               packageNames = null;
            }

            boolean anyKeyword = obj.getBoolean("akws");
            ArrayList<String> keywords;
            if(obj.has("kws")) {
               JSONArray keywordArray = obj.getJSONArray("kws");
               int keywordCount = keywordArray.length();
               keywords = new ArrayList<>(keywordCount);

               for(int i = 0; i < keywordCount; i++) {
                  keywords.add(keywordArray.getString(i));
               }
            } else {
               keywords = null;
            }

            // "un" is optional and defaults to false, while a missing "apns" or "akws" throws and
            // falls back to defaults.
            ret = new NotificationCondition(anyApp, packageNames, appNames, anyKeyword, keywords, obj.optBoolean("un", false));
         } catch (JSONException e) {
            BaseApp.reportException("parse notification condition", e);
            ret = new NotificationCondition();
         }
      }

      return ret;
   }

   @Override
   public final void addPermissions(@NotNull PermissionSet pms) {
      pms.addPermission("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
   }

   @Override
   public final boolean isSupported() {
      return NotificationAccess.isSupportedDevice();
   }

   @Override
   @NotNull
   public final String getTypeTag() {
      return "noty";
   }

   @Override
   public final boolean isValid() {
      boolean ret;
      if(!this.hasCondition()) {
         ret = false;
      } else {
         ret = this.isSupported();
      }

      return ret;
   }

   @Override
   @Nullable
   public final JSONObject toJson() {
      try {
         JSONObject json = new JSONObject();
         json.put("t", "noty");
         json.put("apns", this.anyApp);
         // Mirrors fromJson: app lists are written only as a pair, and "kws" only when keywords
         // exist.
         if(this.packageNames != null && this.appNames != null) {
            json.put("pns", new JSONArray(this.packageNames));
            json.put("ans", new JSONArray(this.appNames));
         }

         json.put("akws", this.anyKeyword);
         if(this.keywords != null) {
            json.put("kws", new JSONArray(this.keywords));
         }

         json.put("un", this.negate);
         return json;
      } catch (JSONException e) {
         BaseApp.reportException("notification cond", e);
         return null;
      }
   }

   @Override
   public final boolean matches() {
      boolean matched = false;
      // On an unsupported device the result is false, and negation is never applied.
      if(NotificationAccess.isSupportedDevice()) {
         boolean complete = this.hasCondition();
         SimpleStatusBarNotification[] notifications = NotyListenerSrvc.listActiveNotifications();
         // With no active notifications, matched stays false, which a complete negated condition
         // turns into true.
         if(notifications != null && notifications.length > 0) {
            // Any app plus any keyword matches as soon as at least one notification is active.
            if(this.anyApp && this.anyKeyword) {
               matched = true;
            } else if(complete && (this.anyKeyword || this.keywordPattern != null)) {
               for(SimpleStatusBarNotification notification : notifications) {
                  // Notifications from packages not in packageNames are skipped when specific apps
                  // are chosen.
                  if(!this.anyApp && (this.packageNames == null || !this.packageNames.contains(notification.packageName))) {
                     continue;
                  }

                  if(this.anyKeyword) {
                     matched = true;
                     break;
                  }

                  // The pattern is searched with find in five text extras, so a keyword anywhere
                  // in the title, text, subtext, big title or big text matches.
                  Pattern pattern = this.keywordPattern;
                  String title = AppUtils.getExtraText(notification, "android.title");
                  String text = AppUtils.getExtraText(notification, "android.text");
                  String subText = AppUtils.getExtraText(notification, "android.subText");
                  String bigTitle = AppUtils.getExtraText(notification, "android.title.big");
                  String bigText = AppUtils.getExtraText(notification, "android.bigText");
                  if((title != null && pattern.matcher(title).find())
                        || (text != null && pattern.matcher(text).find())
                        || (subText != null && pattern.matcher(subText).find())
                        || (bigTitle != null && pattern.matcher(bigTitle).find())
                        || (bigText != null && pattern.matcher(bigText).find())) {
                     matched = true;
                     break;
                  }
               }
            }
         }

         // only a complete condition is inverted
         if(complete && this.negate) {
            matched = !matched;
         }
      }

      return matched;
   }

   @Override
   @NotNull
   public final String getTypeName() {
      return "Notification";
   }

   @Override
   public final void scheduleNextTrigger(@NotNull RuleContext ctx, @NotNull PrefSnapshot ps) {
      // Sets ps.setting04 under the same test hasCondition uses: an app part and a keyword part
      // are both present.
      if(this.anyApp || this.packageNames != null) {
         if(this.anyKeyword || this.keywords != null) {
            ps.setting04 = true;
         }
      }
   }

   @Override
   @NotNull
   public final String getSummary() {
      Context context = BaseApp.getInstance();
      String ret;
      // Keyword-only summaries list the keywords, and with specific apps they become "apps
      // [keywords]". A negated condition is prefixed with "⊗ ".
      if(!this.hasCondition()) {
         ret = context.getString(R.string.not_specified);
      } else {
         if(this.anyKeyword) {
            if(this.anyApp) {
               ret = context.getString(R.string.any);
            } else {
               ret = TextFormatter.joinLimited(this.appNames);
            }
         } else {
            ret = TextFormatter.joinLimited(this.keywords);
            if(!this.anyApp) {
               ret = TextFormatter.joinLimited(this.appNames) + " [" + ret + ']';
            }
         }

         if(this.negate) {
            ret = StringUtils.prepend("\u2297 ", ret);
         }
      }

      return ret;
   }

   @Override
   public final void describe(int indent, @NotNull BaseApp ctx, @NotNull StringBuilder buff) {
      // Writes one line each for apps and keywords, plus a NOT line when negated; each line ends
      // with "$\n".
      StringUtils.appendHeader(indent, buff, ": ", "Notification", ", apps:");
      buff.append(this.anyApp ? "any" : (Object) this.packageNames);
      buff.append("$\n");
      buff.append("  keywords:");
      buff.append(!this.anyKeyword ? (Object) this.keywords : "any");
      buff.append("$\n");
      if(this.negate) {
         buff.append("  NOT$\n");
      }
   }

   @Override
   @NotNull
   public final String getTitle() {
      return BaseApp.getInstance().getString(R.string.cond_notification);
   }

   @Override
   public final void bindView(@NotNull final EditRuleWnd wnd, @NotNull EditRuleWnd editRuleWnd, @NotNull View retView, @NotNull final Profile profile) {
      // A BtViewHolder is cached in the view tag; a recycled view with another tag gets a new
      // holder.
      Object tag = retView.getTag();
      if(!(tag instanceof BtViewHolder)) {
         tag = new BtViewHolder(wnd, editRuleWnd, retView);
         retView.setTag(tag);
      }

      ((BtViewHolder) tag).bind(this, profile);
   }

   public final boolean hasCondition() {
      boolean ret;
      // For example, anyApp=false with packageNames null is incomplete whatever the keywords are;
      // anyApp=true with keywords ["x"] is complete.
      if(!this.anyApp && this.packageNames == null) {
         ret = false;
      } else {
         ret = this.anyKeyword || this.keywords != null;
      }

      return ret;
   }
}
