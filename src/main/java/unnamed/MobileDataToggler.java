/*
 * Runs one of two stored root shell commands, chosen by an enable flag, and finds a binder
 * transaction code by reflecting on TelephonyManager's hidden getITelephony. Both results are
 * cached in static fields. transactionCode holds the code as a decimal string, or "err" after a
 * failure so the lookup is not retried. Each command is decoded only once. setEnabled returns
 * false without running anything if either command has zero length; otherwise it returns
 * runCommand's result.
 */
package unnamed;

import android.telephony.TelephonyManager;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class MobileDataToggler {
    public static boolean isLoaded;
    public static Method telephonyMethod;
    public static String transactionCode, enableCommand, disableCommand;

    /**
     * After the first call the cached value is returned, with "err" mapped to null.
     */
    public static String getTransactionCode() {
        if (null != transactionCode) {
            if (transactionCode.equals("err")) {
                return null;
            } else {
                return transactionCode;
            }
        }

        CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        try {
            Class[] paramTypes = new Class[0];
            ReflectUtil.exemptHiddenApis();
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", paramTypes);
            getITelephonyMethod.setAccessible(true);
            Object obj = getITelephonyMethod.invoke(coreApp.getTelephonyManager());

            if (null == obj) {
                AppLog.logInfo(coreApp, "EnableMobileData v2 error, " + "getITelephony() returns null");
                transactionCode = "err";
                return null;
            }

            // The returned object's class must be nested, because the constant is looked up on its
            // enclosing class; a top-level class fails here.
            String obj_str = obj.getClass().getName();
            Class<?> obj_class = Class.forName(obj_str);
            Class binder = obj_class.getDeclaringClass();
            if (null == binder) {
                throw new Exception("getDeclaringClass() returns null for " + obj_class.getName());
            }

            // Picks the field name by platform version: Android 12 or newer first, then 9 or
            // newer, otherwise the base name.
            String transactionCodeName = "TRANSACTION_setDataEnabled";
            if (DeviceInfoUtils.isAndroid12OrNewer()) {
                transactionCodeName = "TRANSACTION_setDataEnabledForReason";
            } else if (DeviceInfoUtils.isAndroid9OrNewer()) {
                transactionCodeName = "TRANSACTION_setUserDataEnabled";
            }
            Field declaredField;
            // Apps targeting Android 9 read the field through ReflectUtil.getHiddenField, and
            // others through AppHelpers.getDeclaredFieldContaining.
            if (DeviceInfoUtils.targetsAndroid9(coreApp)) {
                declaredField = ReflectUtil.getHiddenField(binder, transactionCodeName);
            } else {
                declaredField = AppHelpers.getDeclaredFieldContaining(binder, transactionCodeName);
            }
            declaredField.setAccessible(true);
            // The field is static, so getInt takes null; the value is stored as a decimal string.
            transactionCode = String.valueOf(declaredField.getInt(null));

            return transactionCode;
        } catch (Exception ex) {
            BaseApp.reportException("EnableMobileData v2 error, no transaction code", ex);
            transactionCode = "err";
        }
        return null;
    }

    public static boolean runCommand(String cmd) {
        StringBuilder result = new StringBuilder();
        int exitCode = RootShell.runRootCommand(null, cmd, result);
        // Failure means a non-zero exit code or "failed" anywhere in the output; both are reported
        // with the command attached.
        if (exitCode != 0 || 0 <= result.indexOf("failed")) {
            // load failed or result contains error
            String errMsg = "EnableMobileData error [" + result + "]";
            Exception ex = new Exception(StringUtils.concat(errMsg, ", cmd=",  cmd));
            BaseApp.reportException(errMsg, ex);
            return false;
        }

        return true;
    }

    public static boolean setEnabled(boolean enable) {
        String cmd = null;
        // Decoded once and cached. A decoding exception or null result is stored as "", and a
        // zero-length command makes every later call return false.
        if (null == enableCommand) {
            try {
                cmd = Base642.decode("");
            } catch (Exception ignored) {
            }
            if (null == cmd) {
                cmd = "";
            }
            enableCommand = cmd;
        }
        if (enableCommand.length() == 0) {
            return false;
        }
        // Both commands must be non-empty before either is run, so enabling also fails when only
        // the disable command is missing.
        if (null == disableCommand) {
            try {
                cmd = Base642.decode("");
            } catch (Exception ignored) {
                cmd = null;
            }
            if (null == cmd) {
                cmd = "";
            }
            disableCommand = cmd;
        }
        if (disableCommand.length() == 0) {
            return false;
        }

        return runCommand(enable ? enableCommand : disableCommand);
    }
}
