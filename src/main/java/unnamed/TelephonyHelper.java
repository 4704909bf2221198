/*
 * Telephony queries for the app: active subscriptions, the default data and voice subscription
 * ids, phone type, data network type and operator code, plus reading and setting the preferred
 * network mode. Several answers are cached in static fields or in nested classes that do their
 * reflection once, on first use. Mode changes run commands through RootShell, built from the
 * formats in NetworkModeCodes, while getPreferredNetworkMode and getNetworkModeName map between
 * network types, mode numbers and display names.
 */
package unnamed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TelephonyHelper {

    /**
     * Immutable copy of one SubscriptionInfo, built by getActiveSubscriptions and searched by
     * findSubscription.
     */
    public static final class SubInfo {
        public final CharSequence displayName;
        public final CharSequence carrierName;
        public final int slotIndex;
        public final int subscriptionId;
        public final String countryIso;
        public final int mcc;
        public final int mnc;

        public SubInfo(CharSequence displayName,
                CharSequence carrierName,
                int slotIndex,
                int subscriptionId,
                String countryIso,
                int mcc,
                int mnc) {
            this.displayName = displayName;
            this.carrierName = carrierName;
            this.slotIndex = slotIndex;
            this.subscriptionId = subscriptionId;
            this.countryIso = countryIso;
            this.mcc = mcc;
            this.mnc = mnc;
        }

        @Override
        public String toString() {
            // With mcc 310 and mnc 26 this prints "...310:26] slot #0 id #3"; an mnc with a
            // leading zero loses it, because the int is printed.
            return "[" + this.displayName + "/" + this.carrierName + "/" + this.countryIso + "/" + this.mcc + ":" + this.mnc + "] slot #" + this.slotIndex + " id #" + this.subscriptionId;
        }
    }

    @Nullable
    public static TelephonyHelper.SubInfo findSubscription(@Nullable ArrayList subs, int dataSubId, int voiceSubId) {
        if (subs != null) {
            // find data sub
            if (dataSubId != -1) {
                for (TelephonyHelper.SubInfo sub : (ArrayList<SubInfo>) subs) {
                    if (sub.subscriptionId == dataSubId) {
                        return sub;
                    }
                }
            }
            // find voice sub
            if (voiceSubId != -1) {

                for (TelephonyHelper.SubInfo sub : (ArrayList<SubInfo>) subs) {
                    if (sub.subscriptionId == voiceSubId) {
                        return sub;
                    }
                }
            }
        }
        return null;
    }

    public static int getDefaultDataSubId(@NonNull BaseApp app) {
        // With READ_PHONE_STATE the id comes from SubscriptionManager on API 24 and up, and below
        // 24 it falls through to -1. Without the permission the "subscription" extra of the intent
        // returned for a null receiver is used, again -1 when no intent comes back or the call
        // fails.
        if (PermissionUtils.allGranted(app, Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return SubscriptionManager.getDefaultDataSubscriptionId();
        } else {
            Intent receiverIntent = null;
            try {
                receiverIntent = SafeComponentCalls.registerReceiverCompat((Context) app, (BroadcastReceiver) null, new IntentFilter("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED"));
            } catch (Throwable ignored) {
            }
            if (receiverIntent != null) {
                return receiverIntent.getIntExtra("subscription", -1);
            }
        }
        return -1;
    }

    public static int getPhoneType() {
        // Stays PHONE_TYPE_NONE when the manager is missing or the call throws.
        int phoneType = TelephonyManager.PHONE_TYPE_NONE;
        try {
            final TelephonyManager manager = ((CoreApp) BaseApp.getInstance()).getTelephonyManager();
            phoneType = manager.getPhoneType();
        } catch (Exception e) {
        }
        return phoneType;
    }

    /**
     * Null until first computed; after that each cached value holds for the rest of the process.
     */
    @Nullable
    public static Boolean cachedPhoneStateAccess;
    public static Boolean tdscdmaSupported;

    public static boolean canAccessPhoneState() {
        // True means the permissions are missing: below API 29 when DeviceTasks.hasAppPermission
        // is false, and from API 29 on unless both it and READ_PRIVILEGED_PHONE_STATE are granted.
        // Only the first answer is computed, so later permission changes are not seen.
        if (cachedPhoneStateAccess != null) {
            return cachedPhoneStateAccess;
        }
        @NonNull final CoreApp app = (CoreApp) BaseApp.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cachedPhoneStateAccess = !(DeviceTasks.hasAppPermission(app) && PermissionUtils.allGranted(app, "android.permission.READ_PRIVILEGED_PHONE_STATE"));
        } else {
            cachedPhoneStateAccess = (!DeviceTasks.hasAppPermission(app));
        }
        return cachedPhoneStateAccess;
    }

    public static final class PhoneTypeMethod {

        /**
         * Created on first use of this class, so the reflective lookup of getPhoneType(int)
         * happens once; on failure the method stays null and a line is logged.
         */
        public static final PhoneTypeMethod instance = new PhoneTypeMethod();

        @Nullable public Method getPhoneTypeMethod;

        {
            try {
                getPhoneTypeMethod = TelephonyManager.class.getMethod("getPhoneType", int.class);
                this.getPhoneTypeMethod.setAccessible(true);
            } catch (Exception ignore) {
                AppLog.logInfo(((CoreApp) BaseApp.getInstance()), "failed to get getPhoneType(int) func");
            }
        }
    }

    public static int getPhoneTypeBySub(int subId) {
        // Without the reflective method, or if invoking it throws, PHONE_TYPE_NONE is returned for
        // any subscription id.
        if (PhoneTypeMethod.instance.getPhoneTypeMethod == null)
            return TelephonyManager.PHONE_TYPE_NONE;
        try {
            final TelephonyManager manager = ((CoreApp) BaseApp.getInstance()).getTelephonyManager();
            return (Integer) PhoneTypeMethod.instance.getPhoneTypeMethod.invoke(manager, subId);
        } catch (Exception e) {
            return TelephonyManager.PHONE_TYPE_NONE;
        }
    }

    public static int getDataNetworkType() {
        try {
            final TelephonyManager manager = ((CoreApp) BaseApp.getInstance()).getTelephonyManager();
            if (manager != null) {
                // A null manager gives 0; SecurityException is swallowed silently while other
                // exceptions are reported, and both end in 0.
                return manager.getNetworkType();
            }
            return 0;
        } catch (SecurityException e) {
        } catch (Exception e) {
            BaseApp.reportException("failed to get data network type", e);
        }
        return 0;
    }

    public static int getDefaultVoiceSubId(@NonNull BaseApp app) {
        if (PermissionUtils.allGranted(app, Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return SubscriptionManager.getDefaultVoiceSubscriptionId();
        } else {
            Intent receiverIntent = null;
            try {
                receiverIntent = SafeComponentCalls.registerReceiverCompat((Context) app, (BroadcastReceiver) null, new IntentFilter("android.intent.action.ACTION_DEFAULT_VOICE_SUBSCRIPTION_CHANGED"));
            } catch (Throwable ignored) {
            }
            if (receiverIntent != null) {
                return receiverIntent.getIntExtra("subscription", -1);
            }
        }
        return -1;
    }

    @Nullable
    public static ArrayList getActiveSubscriptions(@NonNull Context ctx) {
        // Null means no permission, no manager, no subscriptions or a failure; otherwise a
        // non-empty raw ArrayList of SubInfo is returned, in the manager's order.
        if (PermissionUtils.allGranted(ctx, Manifest.permission.READ_PHONE_STATE)) {
            try {
                SubscriptionManager subscriptionMgr = (SubscriptionManager) ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (subscriptionMgr != null) {
                    List<SubscriptionInfo> subInfoList = subscriptionMgr.getActiveSubscriptionInfoList();
                    if (subInfoList != null && subInfoList.size() > 0) {
                        final ArrayList subs = new ArrayList(subInfoList.size());
                        for (SubscriptionInfo subInfo : subInfoList) {
                            SubInfo sub = new SubInfo(subInfo.getDisplayName(), subInfo.getCarrierName(), subInfo.getSimSlotIndex(), subInfo.getSubscriptionId(), subInfo.getCountryIso(), subInfo.getMcc(), subInfo.getMnc());
                            subs.add(sub);
                        }
                        return subs;
                    }
                }
            } catch (Exception e) {
                BaseApp.reportException("GetActiveSubscriptionInfoList", e);
            }
        }
        return null;
    }

    //#region Preferred Network
    public static boolean isNetworkModeSwitchable() {
        // Only GSM and CDMA phones with a mobile network qualify. Then, when canAccessPhoneState
        // reports missing permissions, root access must be enabled and the cached flag set;
        // otherwise DeviceTasks.hasAppPermission is checked again directly.
        final int phoneType = getPhoneType();
        if (phoneType != TelephonyManager.PHONE_TYPE_GSM && phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            return (false);
        }
        if (!DeviceTelephony.hasMobileNetwork()) {
            return (false);
        }
        @NonNull final CoreApp app = (CoreApp) BaseApp.getInstance();
        if (canAccessPhoneState()) {
            return ((PrefWnd.isRootAccessEnabled(app) && PrefWnd.getCachedFlag()));
        }
        return (DeviceTasks.hasAppPermission(app));
    }

    /**
     * CDMA phones map data network types 2, 3 and 5 to modes 5, 4 and 25, and anything else to 8.
     * Other phones use one of two tables, chosen by TD-SCDMA support: with it, 2, 3, 4 and 5 give
     * 1, 18, 20 and 32, else 22; without it, 2, 3 and 5 give 1, 0 and 26, else 9. For a GSM phone
     * without TD-SCDMA and type 3 the result is 0, which getNetworkModeName shows as WCDMA_PREF.
     */
    public static int getPreferredNetworkMode(int phoneType, int dataNetType) {
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            switch (dataNetType) {
                case 2:
                    return 5;
                case 3:
                    return 4;
                case 5:
                    return 25;
                default:
                    return 8;
            }
        } else {
            @NonNull final CoreApp app = (CoreApp) BaseApp.getInstance();
            boolean haveTdscdma;
            // Support is read once from the config_support_tdscdma boolean of com.android.phone;
            // an unreadable value is cached as false, so the lookup is not retried.
            if (tdscdmaSupported != null) {
                haveTdscdma = tdscdmaSupported;
            } else {
                final Boolean cachedResult = ResourceUtils.getBooleanResource(app, "com.android.phone", "config_support_tdscdma", true);
                if (cachedResult != null) {
                    tdscdmaSupported = cachedResult;
                } else {
                    tdscdmaSupported = Boolean.FALSE;
                }
                haveTdscdma = tdscdmaSupported;
            }
            if (haveTdscdma) {
                switch (dataNetType) {
                    case 2:
                        return 1;
                    case 3:
                        return 18;
                    case 4:
                        return 20;
                    case 5:
                        return 32;
                    default:
                        return 22;
                }
            } else {
                switch (dataNetType) {
                    case 2:
                        return 1;
                    case 3:
                        return 0;
                    case 5:
                        return 26;
                    default:
                        return 9;
                }
            }
        }
    }

    public static final class NetworkModeCodes {
        /**
         * Built on first use of this class: it finds the declaring class of the object returned by
         * the hidden getITelephony method, stores the two transaction codes as decimal strings and
         * fills the three command formats. Each code becomes "err" when a lookup throws.
         */
        public static final NetworkModeCodes instance = new NetworkModeCodes();

        public final String commandFormatStr;
        public final String commandFormatInt;
        public final String commandFormatIntPair;

        public String getTransactionCode;
        public String setTransactionCode;

        {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            Class classITelephony = null;
            try {
                // Called before the hidden getITelephony lookup and the field reads that follow.
                ReflectUtil.exemptHiddenApis();
                Method getITelephony = android.telephony.TelephonyManager.class.getDeclaredMethod("getITelephony", new Class[0]);
                getITelephony.setAccessible(true);
                TelephonyManager telephonyManager = app.getTelephonyManager();
                Object ITelephonyStub = getITelephony.invoke(telephonyManager, new Object[0]);
                Class TelephonyHelperClass;
                TelephonyHelperClass = Class.forName(ITelephonyStub.getClass().getName());
                // getDeclaringClass is null for a top-level class; then no codes are read, and
                // both stay null rather than "err".
                classITelephony = TelephonyHelperClass.getDeclaringClass();
            } catch (Exception e) {
                this.setTransactionCode = "err";
                this.getTransactionCode = "err";
                BaseApp.reportException("failed to get/set network mode class", e);
            }
            if (classITelephony != null) {
                try {
                    Field setPreferredNetworkTypeField, getPreferredNetworkTypeField;
                    // Apps targeting Android 9 use ReflectUtil.getHiddenField, and others use
                    // AppHelpers.getDeclaredFieldContaining; both are given the constant's name.
                    if (DeviceInfoUtils.targetsAndroid9(app)) {
                        setPreferredNetworkTypeField = ReflectUtil.getHiddenField(classITelephony, "TRANSACTION_setPreferredNetworkType");
                    } else {
                        setPreferredNetworkTypeField = AppHelpers.getDeclaredFieldContaining(classITelephony, "TRANSACTION_setPreferredNetworkType");
                    }
                    setPreferredNetworkTypeField.setAccessible(true);
                    // getInt(null) reads the static field, so a value of 27 is stored as "27".
                    this.setTransactionCode = String.valueOf(setPreferredNetworkTypeField.getInt(null));
                    if (DeviceInfoUtils.targetsAndroid9(app)) {
                        getPreferredNetworkTypeField = ReflectUtil.getHiddenField(classITelephony, "TRANSACTION_getPreferredNetworkType");
                    } else {
                        getPreferredNetworkTypeField = AppHelpers.getDeclaredFieldContaining(classITelephony, "TRANSACTION_getPreferredNetworkType");
                    }
                    getPreferredNetworkTypeField.setAccessible(true);
                    this.getTransactionCode = String.valueOf(getPreferredNetworkTypeField.getInt(null));
                } catch (Exception e) {
                    this.setTransactionCode = "err";
                    this.getTransactionCode = "err";
                    BaseApp.reportException("failed to get/set network mode trans code", e);
                }
            }
            this.commandFormatStr = Base642.decode("");
            // commandFormatInt and commandFormatIntPair both start with commandFormatStr and add
            // their own decoded suffix.
            this.commandFormatInt = this.commandFormatStr.concat(Base642.decode(""));
            this.commandFormatIntPair = this.commandFormatStr.concat(Base642.decode(""));
        }
    }

    /**
     * Integer.MIN_VALUE means no index, so only the package name is formatted into
     * commandFormatStr; any other index also goes into commandFormatInt. The command runs through
     * RootShell, and a nonzero exit code or "Error" in its output gives -1.
     */
    public static int executeNetworkModeCommand(final int index, String packageName) {

        final String command;
        if (index == Integer.MIN_VALUE) {
            command = String.format(Locale.US, NetworkModeCodes.instance.commandFormatStr,
                    packageName);
        } else {
            command = String.format(Locale.US, NetworkModeCodes.instance.commandFormatInt,
                    packageName, index);
        }
        final StringBuilder execRst = new StringBuilder();
        final int exitCode = RootShell.runRootCommand(null, command, execRst);
        if (exitCode != 0 || execRst.indexOf("Error") >= 0) {
            @NonNull final CoreApp app = (CoreApp) BaseApp.getInstance();
            AppLog.logInfo(app, "get preferred network error [" + execRst + "]");
            return -1;
        }
        // The second whitespace-separated token after "Parcel(" is read as hex: for
        // "Parcel(00000000 0000000a ..." the tokens are "00000000" and "0000000a", giving 10. A
        // missing marker, too few tokens or a bad number is logged and gives -1; a value such as
        // ffffffff overflows parseInt and also gives -1.
        String targetText = "Parcel(";
        int startIndex = execRst.indexOf(targetText);
        if (startIndex >= 0) {
            startIndex += targetText.length();
            final String subString = execRst.substring(startIndex);
            String[] subStrings = subString.split("\\s+");
            if (subStrings.length >= 2) {
                try {
                    final String hex = subStrings[1];
                    int prettyIndex = Integer.parseInt(hex, 16);
                    return prettyIndex;
                } catch (Exception e) {
                } // hide errors
            }
        }
        @NonNull final CoreApp app = (CoreApp) BaseApp.getInstance();
        AppLog.logInfo(app, "parse preferred network result err [" + execRst + "]");
        return -1;
    }

    /**
     * Integer.MIN_VALUE for setValue drops it, so only packageName and getValue are formatted into
     * commandFormatInt; otherwise both values go into commandFormatIntPair. Success means exit
     * code 0 and no "Error" in the output; nothing else in the output is checked.
     */
    public static boolean setPreferredNetworkMode(String packageName, int setValue, int getValue) {
        final String command;
        if (setValue == Integer.MIN_VALUE) {
            command = String.format(Locale.US, NetworkModeCodes.instance.commandFormatInt,
                    packageName, getValue);
        } else {
            command = String.format(Locale.US, NetworkModeCodes.instance.commandFormatIntPair,
                    packageName, setValue, getValue);
        }
        final StringBuilder execRst = new StringBuilder();
        int exitCode = RootShell.runRootCommand(null, command, execRst);
        if (exitCode != 0 || execRst.indexOf("Error") >= 0) {
            @NonNull final CoreApp app = (CoreApp) BaseApp.getInstance();
            AppLog.logInfo(app, "set preferred network error [" + execRst + "]");
            return (false);
        }
        return (true);
    }

    /**
     * The four TelephonyManager phone types get fixed names; any other number is passed to
     * StringUtils.format between "UNKNOWN(" and ")".
     */
    public static String getPhoneTypeName(int type) {
        switch (type) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return "NONE";
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return StringUtils.format("UNKNOWN(", type, ")");
        }
    }

    @NonNull
    public static String getNetworkOperatorCode() {
        // "0" is returned when the manager throws or reports an empty operator; otherwise the
        // operator string passes through unchanged, such as "310260" for MCC 310 and MNC 260.
        String result = "0";
        try {
            @NonNull final CoreApp app = (CoreApp) BaseApp.getInstance();
            TelephonyManager telMgr = app.getTelephonyManager();
            String mccmnc = telMgr.getNetworkOperator();
            if (!TextUtils.isEmpty(mccmnc)) {
                result = mccmnc;
            }
        } catch (Exception e) {
            BaseApp.reportException("failed to get operator mcc:mnc", e);
        }
        return result;
    }

    /**
     * Every mode from -1 to 33 has its own case; numbers outside that range, such as 40, are
     * passed to StringUtils.format with "UNKNOWN(" and ")" around them.
     */
    public static String getNetworkModeName(int mode) {
        String s;
        switch (mode) {
            case -1:
                s = "UNKNOWN";
                break;
            case 0:
                s = "WCDMA_PREF";
                break;
            case 1:
                s = "GSM_ONLY";
                break;
            case 2:
                s = "WCDMA_ONLY";
                break;
            case 3:
                s = "GSM_UMTS";
                break;
            case 4:
                s = "CDMA";
                break;
            case 5:
                s = "CDMA_NO_EVDO";
                break;
            case 6:
                s = "EVDO_NO_CDMA";
                break;
            case 7:
                s = "GLOBAL";
                break;
            case 8:
                s = "LTE_CDMA_EVDO";
                break;
            case 9:
                s = "LTE_GSM_WCDMA";
                break;
            case 10:
                s = "";
                break;
            case 11:
                s = "LTE_ONLY";
                break;
            case 12:
                s = "LTE_WCDMA";
                break;
            case 13:
                s = "TDSCDMA_ONLY";
                break;
            case 14:
                s = "TDSCDMA_WCDMA";
                break;
            case 15:
                s = "LTE_TDSCDMA";
                break;
            case 16:
                s = "TDSCDMA_GSM";
                break;
            case 17:
                s = "LTE_TDSCDMA_GSM";
                break;
            case 18:
                s = "";
                break;
            case 19:
                s = "";
                break;
            case 20:
                s = "";
                break;
            case 21:
                s = "";
                break;
            case 22:
                s = "";
                break;
            case 23:
                s = "5G_ONLY";
                break;
            case 24:
                s = "5G_LTE";
                break;
            case 25:
                s = "";
                break;
            case 26:
                s = "";
                break;
            case 27:
                s = "";
                break;
            case 28:
                s = "";
                break;
            case 29:
                s = "";
                break;
            case 30:
                s = "";
                break;
            case 31:
                s = "";
                break;
            case 32:
                s = "";
                break;
            case 33:
                s = "";
                break;
            default:
                s = StringUtils.format("UNKNOWN(", mode, ")");
                break;
        }
        return s;
    }

    public static final class NetworkModeMethods {

        /**
         * Created on first use; looks up getPreferredNetworkType(int) and
         * setPreferredNetworkType(int, int) once.
         */
        public static final NetworkModeMethods instance = new NetworkModeMethods();

        @Nullable public Method setPreferredNetworkTypeMethod;
        @Nullable public Method getPreferredNetworkTypeMethod;

        {
            try {
                this.getPreferredNetworkTypeMethod = TelephonyManager.class.getMethod("getPreferredNetworkType", int.class);
                this.setPreferredNetworkTypeMethod = TelephonyManager.class.getMethod("setPreferredNetworkType", int.class, int.class);
                // setAccessible runs only after both lookups, so if the set lookup throws, the get
                // method stays assigned but is not made accessible, and the set method stays null.
                this.getPreferredNetworkTypeMethod.setAccessible(true);
                this.setPreferredNetworkTypeMethod.setAccessible(true);
            } catch (Exception ignore) {
                AppLog.logInfo(((CoreApp) BaseApp.getInstance()), "failed to get get/set network mode func");
            }
        }
    }
    //#endregion
}
