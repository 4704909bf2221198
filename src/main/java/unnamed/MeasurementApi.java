package unnamed;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.net.Uri;
import android.os.OutcomeReceiver;
import android.view.InputEvent;

// ---------------------------
// Measurement API wrapper.
// Provides source and trigger registration through MeasurementManager.
// ---------------------------
public final class MeasurementApi {

    // ---------------------------
    // getManagerClass — returns the MeasurementManager class
    // ---------------------------
    public static Class getManagerClass() {
        // This class literal can be used with Context.getSystemService(Class).
        return MeasurementManager.class;
    }

    // ---------------------------
    // newDeletionRequestBuilder — creates a DeletionRequest builder and discards it
    // ---------------------------
    public static void newDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }

    // ---------------------------
    // noOp — no-op method
    // ---------------------------
    public static void noOp() {
    }

    // ---------------------------
    // noOp2 — no-op method
    // ---------------------------
    public static void noOp2() {
    }

    // ---------------------------
    // toManager — casts object to MeasurementManager
    //
    // Args:
    // - obj: the object to cast (should be a MeasurementManager instance)
    // Returns:
    // - MeasurementManager: cast reference
    // ---------------------------
    public static MeasurementManager toManager(Object obj) {
        // Throws ClassCastException for any non-null object that is not a MeasurementManager. Null
        // passes through unchanged.
        return (MeasurementManager) obj;
    }

    // ---------------------------
    // registerSource — registers an attribution source
    //
    // Args:
    // - manager: the MeasurementManager instance
    // - sourceUri: the URI of the source to register
    // - inputEvent: optional input event that triggered the registration
    // - executor: the executor for callback
    // - callback: OutcomeReceiver for completion or error
    // ---------------------------
    public static void registerSource(MeasurementManager manager, Uri sourceUri,
                                      InputEvent inputEvent, MeasurementExecutor executor,
                                      OutcomeReceiver callback) {
        // MeasurementExecutor is passed where the platform expects an Executor. The callback is
        // run on it.
        manager.registerSource(sourceUri, inputEvent, executor, callback);
    }

    // ---------------------------
    // registerTrigger — registers a trigger
    //
    // Args:
    // - manager: the MeasurementManager instance
    // - triggerUri: the URI of the trigger
    // - executor: the executor for callback
    // - callback: OutcomeReceiver for completion or error
    // ---------------------------
    public static void registerTrigger(MeasurementManager manager, Uri triggerUri,
                                       MeasurementExecutor executor, OutcomeReceiver callback) {
        // Same executor and callback rules as registerSource, but there is no input event.
        manager.registerTrigger(triggerUri, executor, callback);
    }
}
