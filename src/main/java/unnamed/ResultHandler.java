/*
 * One class serves three callback interfaces: kind picks the behavior and target is the object
 * each branch casts and works on. As a ComponentFactory, kinds 0 and 1 return target itself, and
 * other kinds delegate to the first component factory of a CrashlyticsRegistrar. As a Resolver,
 * evaluate scans for location field names and either sets a Flag2 or adds location permissions to
 * a PermissionSet. As an OnCompleteListener, onComplete passes last or current location results to
 * a LocationCallback, or turns a location settings check into onPendingResult calls on a
 * PlayLocationClient.
 */
package unnamed;

import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;

public final class ResultHandler implements ComponentFactory, TemplateEngine.Resolver, OnCompleteListener {

    public final int kind;
    /**
     * Must match the type that the branch selected by kind casts to, otherwise a
     * ClassCastException follows. The same kind value means a different target type in each
     * interface.
     */
    public final Object target;

    public ResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object create(ComponentContainer container) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
            case 1:
                return target;
            default:
                return ((CrashlyticsRegistrar) target).getComponents().get(0).getFactory().create(container);
        }

    }

    @Override
    public String evaluate(CharSequence name) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:

                Flag2 flag = (Flag2)target;
                // getClass() only makes this line throw if ExprEvaluator.evaluator is null; its
                // result is unused.
                ExprEvaluator.evaluator.getClass();
                // Once set, the flag stays set. The names latitude, longitude, address and addr
                // set it, and contentEquals compares characters, so any CharSequence type can
                // match.
                if (!flag.value) {
                    if ("latitude".contentEquals(name) || "longitude".contentEquals(name) || "address".contentEquals(name) || "addr".contentEquals(name)) {
                        flag.value = true;
                    }
                }
                // Both branches resolve every name to an empty string; the call is used only for
                // its side effects on target.
                return "";
            default:

                PermissionSet curPermSet = (PermissionSet) target;

                ExprEvaluator.evaluator.getClass();
                if ("latitude".contentEquals(name) || "longitude".contentEquals(name) || "address".contentEquals(name) || "addr".contentEquals(name)) {
                    curPermSet.addPermission("android.permission.ACCESS_FINE_LOCATION");
                    // Background location is added only when DeviceInfoUtils reports Android 10 or
                    // newer.
                    if (DeviceInfoUtils.isAndroid10OrNewer()) {
                        curPermSet.addPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
                    }
                }

                return "";
        }
    }

    @Override
    public void onComplete(Task task) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                PlayLocationClient.LocationCallback callback1 = (PlayLocationClient.LocationCallback) target;

                if (task.isSuccessful()) {
                    callback1.onLocation((Location)task.getResult());
                } else {
                    Exception e = task.getException();

                    if (e == null) {
                        // A failed task without an exception still gets one, so logError always
                        // receives a non-null exception. The callback then receives null.
                        e = new Exception("get plc last loc");
                    }
                    LocationUtil.logError(e, "get plc last loc", true, true);
                    callback1.onLocation(null);
                }

                break;
            case 1:

                PlayLocationClient.LocationCallback callback = (PlayLocationClient.LocationCallback) target;

                if (task.isSuccessful()) {
                    callback.onLocation((Location)task.getResult());
                } else {
                    Exception e = task.getException();

                    if (e == null) {
                        e = new Exception("get plc cur loc");
                    }

                    LocationUtil.logError(e, "get plc cur loc", true, true);

                    callback.onLocation(null);
                }

                break;
            default:

                PlayLocationClient client = (PlayLocationClient) target;

                try {
                    // getResult(ApiException.class) throws the task's ApiException when it failed
                    // with one, which moves control to the catch. The response itself is unused.
                    LocationSettingsResponse response = (LocationSettingsResponse) ((Task<?>) task).getResult(ApiException.class);
                    // Success is reported as code 0 with no payload.
                    client.getCallbacks().onPendingResult(0, null);
                } catch (ApiException ex) {
                    ApiException e = ex;
                    int code = e.getStatusCode();

                    // Status 6 is cast to ResolvableApiException and its resolution is passed with
                    // code 1. Status 8502 gives code 2 with no payload. Any other status triggers
                    // no callback at all.
                    if (code != 6) {
                        if (code == 8502) {
                            client.getCallbacks().onPendingResult(2, null);
                        }
                    } else {
                        client.getCallbacks().onPendingResult(1, ((ResolvableApiException)e).getResolution());
                    }
                }
        }

    }
}
