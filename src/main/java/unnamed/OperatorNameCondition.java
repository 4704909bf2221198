/*
 * Rule condition that checks the carrier name of the phone's current subscription against a list
 * of operator names, optionally inverted. The constructor turns the names into one regex, which
 * matches() runs against the carrier name it picks from the active subscriptions. toJson and
 * fromJson round-trip the state through the keys "names" and "un", tagged "monc". The condition
 * asks for READ_PHONE_STATE and counts as supported only on GSM phones. With no names it is
 * invalid and never matches.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OperatorNameCondition extends ConditionBase {
   /**
    * Null, never empty: the constructor maps a null or empty list to null, and getSummary, isValid
    * and matches treat null as unset.
    */
   public ArrayList<String> names;
   public java.util.regex.Pattern namePattern;
   public boolean negated;

   public OperatorNameCondition() {
      this(null, false);
   }

   public OperatorNameCondition(ArrayList<String> names, boolean negated) {
      this.negated = negated;
      if (names == null || names.size() == 0) {
         this.names = null;
         this.namePattern = null;
         return;
      }

      // Copying the list keeps later changes to the caller's list out of this condition; the
      // pattern is built from the same names.
      this.names = new ArrayList<String>(names);
      this.namePattern = DeviceUtils2.buildAlternationPattern(names);
   }

   @Override
   public void scheduleNextTrigger(RuleContext cx, PrefSnapshot t) {
      // Only raises a flag on the snapshot; no trigger time is computed here.
      t.setting03 = true;
   }

   @Override
   public void bindView(EditRuleWnd editWnd1, EditRuleWnd editWnd2, View view, Profile profile) {
      // The view holder is cached in the view tag, so a reused view keeps its holder and only a
      // fresh view builds one.
      Object tag = view.getTag();
      if (!(tag instanceof BtViewHolder)) {
         tag = new BtViewHolder(editWnd1, editWnd2, view);
         view.setTag(tag);
      }

      ((BtViewHolder) tag).bind(this, profile);
   }

   @Override
   public void addPermissions(PermissionSet permissions) {
      permissions.addPermission("android.permission.READ_PHONE_STATE");
   }

   @Override
   public ConditionBase fromJson(JSONObject json) {
      OperatorNameCondition condition;
      if (json == null) {
         condition = new OperatorNameCondition();
      } else {
         try {
            boolean un = json.optBoolean("un", false);
            ArrayList<String> names = null;
            // A missing "names" key leaves the list null, which gives an unset condition; a
            // missing "un" defaults to not negated.
            if (json.has("names")) {
               JSONArray jsonArray = json.getJSONArray("names");
               int len = jsonArray.length();
               names = new ArrayList<String>(len);
               for (int i = 0; i < len; i++) {
                  names.add(jsonArray.getString(i));
               }
            }
            condition = new OperatorNameCondition(names, un);
         } catch (JSONException e) {
            BaseApp.reportException("parse operator name condition", e);
            condition = new OperatorNameCondition();
         }
      }

      return condition;
   }

   @Override
   public void describe(int indent, BaseApp app, StringBuilder builder) {
      StringUtils.appendIndented(indent, builder, ": ", "OperatorName", ", names:");
      // ArrayList.toString prints the names as [a, b], or null when unset.
      builder.append(this.names);
      builder.append("$\n");
      if (this.negated) {
         builder.append("  NOT$\n");
      }
   }

   @Override
   public String getSummary() {
      String description;
      Context context = BaseApp.getInstance();
      ArrayList<String> names = this.names;
      if (names == null) {
         description = context.getString(R.string.not_specified);
      } else {
         description = TextFormatter.joinLimited(names);
      }

      // The ⊗ prefix marks negation only when names exist, so an unset condition just shows the
      // not-specified text.
      if (this.names != null && this.negated) {
         description = StringUtils.prepend("\u2297 ", description);
      }

      return description;
   }

   @Override
   public String getTypeName() {
      return "OperatorName";
   }

   @Override
   public String getTitle() {
      return BaseApp.getInstance().getString(R.string.cond_operator_name);
   }

   @Override
   public String getTypeTag() {
      return "monc";
   }

   @Override
   public boolean isSupported() {
      return TelephonyHelper.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
   }

   @Override
   public boolean isValid() {
      return this.names != null && this.isSupported();
   }

   @Override
   public boolean matches() {
      boolean matched = false;
      CoreApp cx = (CoreApp) BaseApp.getInstance();
      java.util.ArrayList<String> names = this.names;
      if (names != null && names.size() > 0 && this.namePattern != null) {
         ArrayList subscriptions = TelephonyHelper.getActiveSubscriptions(cx);
         TelephonyHelper.SubInfo si;
         // With exactly one active subscription that one is used directly. With none or several,
         // the helper chooses among them using the default voice and data subscription ids.
         if (subscriptions != null && subscriptions.size() == 1) {
            si = (TelephonyHelper.SubInfo) subscriptions.get(0);
         } else {
            si = TelephonyHelper.findSubscription(subscriptions, TelephonyHelper.getDefaultVoiceSubId(cx), TelephonyHelper.getDefaultDataSubId(cx));
         }
         String carrierName;
         if (si != null && si.carrierName != null) {
            carrierName = si.carrierName.toString();
         } else {
            // A missing subscription or carrier name falls back to an empty string, which is still
            // matched below.
            carrierName = "";
         }
         if (si == null || si.carrierName == null) {
            AppLog.logInfo(cx, "check why default sub info is null");
         }

         // find() succeeds on a match anywhere in the carrier name, not only on the whole string.
         matched = this.namePattern.matcher(carrierName).find();
         // XOR with true flips the result, so a negated condition matches when no name is found.
         if (this.negated) {
            matched ^= true;
         }
      }

      // Returns false whenever names or the pattern are unset, even when negated.
      return matched;
   }

   @Override
   public JSONObject toJson() {
      JSONObject jSONObject;
      try {
         jSONObject = new JSONObject();
         jSONObject.put("t", "monc");
         // Names are left out when unset, so fromJson reads them back as null.
         if (this.names != null) {
            jSONObject.put("names", new JSONArray(names));
         }
         jSONObject.put("un", negated);
      } catch (JSONException e) {
         BaseApp.reportException("op name cond", e);
         // A null result tells the caller serialization failed.
         jSONObject = null;
      }
      return jSONObject;
   }
}
