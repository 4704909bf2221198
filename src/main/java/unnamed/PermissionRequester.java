/*
 * Permission checks run first against the host's context, and only the missing permissions go to
 * the system dialog. The host must forward onRequestPermissionsResult, and the answer is split
 * into granted and denied. Granted ones reach the listener. Denied ones either open a dialog that
 * leads to the app settings screen, or go straight to the listener. On return from settings,
 * onActivityResult checks again from scratch. requestCode ties every callback to this requester.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.aprofile.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions on behalf of a fragment. The fragment forwards
 * onRequestPermissionsResult and, after the app settings screen, onActivityResult. When all are
 * granted, the fragment's @OnResult(Activity.RESULT_OK) method is called; otherwise it hears
 * through PermissionRequestListener.
 */
public final class PermissionRequester {
    /**
     * Makes the request and gets the results; it is also the listener when it implements
     * PermissionRequestListener.
     */
    public final Fragment host;
    public final int requestCode;
    // When set, denied permissions can be granted from the app settings screen.
    public final boolean offerSettings;
    /**
     * Names shown in the denied dialog; a permission without a label, or with an empty one, is
     * shown by its own name.
     */
    public final Map<String, CharSequence> labels;
    public final String[] permissions;
    /**
     * When false, denials go straight to the listener even if offerSettings is set.
     */
    public boolean showResultDialog = true;

    private PermissionRequester(Fragment host, int requestCode, boolean offerSettings, Map<String, CharSequence> labels, String[] permissions) {
        this.host = host;
        this.requestCode = requestCode;
        this.offerSettings = offerSettings;
        this.labels = labels;
        this.permissions = permissions;
    }

    /**
     * Gives null when there is nothing to ask for.
     */
    public static PermissionRequester create(Fragment host, int requestCode, boolean offerSettings, Map<String, CharSequence> labels, String[] permissions) {
        // Callers must handle null, since nothing is started then.
        if (null == permissions || permissions.length == 0) {
            return null;
        }
        return new PermissionRequester(host, requestCode, offerSettings, labels, permissions);
    }

    /**
     * Reads the live grant state each time, in the order of permissions; start, an interrupted
     * result and the return from settings all depend on this fresh check.
     */
    public List<String> getDenied() {
        final Context context = host.requireContext();
        final ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        final List<String> denied = getDenied();
        if (denied.isEmpty()) {
            // With nothing missing, no dialog appears and the OK method runs at once, inside
            // start.
            deliverResult(Activity.RESULT_OK);
        } else {
            host.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Lets one fragment run several requesters, each with its own code.
        if (requestCode != this.requestCode) {
            return;
        }
        final ArrayList<String> granted = new ArrayList<>();
        final ArrayList<String> denied = new ArrayList<>();
        // Pairs names with results only as far as both arrays reach.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        final PermissionRequestListener listener = getListener();
        if (!granted.isEmpty() && null != listener) {
            // Granted ones are reported even when others were denied: asking for CAMERA and
            // LOCATION, with only CAMERA granted, gives onPermissionsGranted([CAMERA]) and then
            // the denied path for [LOCATION].
            listener.onPermissionsGranted(granted);
        }
        // The length check keeps an interrupted request, which has empty arrays, from counting as
        // success.
        if (permissions.length > 0 && denied.isEmpty()) {
            deliverResult(Activity.RESULT_OK);
            return;
        }
        // An interrupted request gives empty arrays; what is still missing counts as denied.
        final List<String> missing = denied.isEmpty() ? getDenied() : denied;
        // While the dialog is open, the listener is not told anything until the user cancels or
        // comes back from settings.
        if (showResultDialog && offerSettings && null != host.getActivity()) {
            showDeniedDialog(missing);
        } else if (null != listener) {
            listener.onPermissionsDenied(missing);
        }
    }

    /**
     * Called when the app settings screen returns.
     */
    public void onActivityResult(int requestCode) {
        if (requestCode != this.requestCode) {
            return;
        }
        final List<String> denied = getDenied();
        if (denied.isEmpty()) {
            deliverResult(Activity.RESULT_OK);
        } else if (null != getListener()) {
            getListener().onPermissionsDenied(denied);
        }
    }

    private PermissionRequestListener getListener() {
        return host instanceof PermissionRequestListener ? (PermissionRequestListener) host : null;
    }

    @SuppressWarnings("deprecation")
    private void showDeniedDialog(final List<String> denied) {
        final StringBuilder names = new StringBuilder();
        for (String permission : denied) {
            final CharSequence label = labels.get(permission);
            if (names.length() > 0) {
                names.append('\n');
            }
            names.append(TextUtils.isEmpty(label) ? permission : label);
        }
        new AlertDialog.Builder(host.requireContext())
                .setMessage(host.getString(R.string.permissions_denied_desc, names))
                .setCancelable(false)
                .setPositiveButton(R.string.bl_settings, (dialog, which) -> {
                    try {
                        // Reusing requestCode routes the return through onActivityResult, which
                        // checks again.
                        host.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", host.requireContext().getPackageName(), null)), requestCode);
                    } catch (Exception e) {
                        // When the settings screen cannot be opened, the state is checked at once,
                        // so the permissions still missing are reported.
                        onActivityResult(requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (null != getListener()) {
                        getListener().onPermissionsDenied(denied);
                    }
                })
                .show();
    }

    private void deliverResult(int result) {
        // getMethods sees only public methods, inherited ones included. Every matching method
        // runs; a failure in one is reported and the rest still run.
        for (Method method : host.getClass().getMethods()) {
            final OnResult onResult = method.getAnnotation(OnResult.class);
            if (null != onResult && onResult.value() == result && method.getParameterTypes().length == 0) {
                try {
                    method.invoke(host);
                } catch (Exception e) {
                    BaseApp.reportException("permission result", e);
                }
            }
        }
    }
}
