/*
 * Gathers many unrelated callbacks in one class. Each instance implements all the listed
 * interfaces, the interface it is registered under decides which method fires, and in methods with
 * a switch the kind field picks the body. The target field is the object that body acts on and is
 * cast to the type the body expects, so a mismatched kind and target fails with ClassCastException
 * only when the callback runs. Methods with no switch ignore kind and rely on target alone.
 */
package androidx.core.view.inputmethod;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.MutableLiveData;

import com.lorsaza.gphone.ap.setup.PermissionFragment;
import com.lorsaza.gphone.ap.trigger.ui.PickCellTowerWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.appyvet.rangebar.RangeBar;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;
import com.google.firebase.sessions.EventGDTLogger;
import com.google.firebase.sessions.SessionEvent;
import com.google.firebase.sessions.SessionEvents;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import unnamed.ActivityResultHandler;
import unnamed.AdaptiveBrightnessItem;
import unnamed.AppLog;
import unnamed.BrightnessActionDialog;
import unnamed.ClickableSectionedAdapter;
import unnamed.PlayLocationClient;
import unnamed.ImagePickerFragment;
import unnamed.ObjectUtils;
import unnamed.PauseActionWnd;
import unnamed.RootShell;

public final class TargetCallback implements InputConnectionCompat.OnCommitContentListener, ClickableSectionedAdapter.OnItemClickListener, OnCanceledListener, RootShell.RootAccessCallback, RangeBar.OnRangeBarChangeListener, ActivityResultCallback, FragmentResultListener, SynchronizationGuard.CriticalSection, Deferred.DeferredHandler, Continuation, SuccessContinuation, Transformer {
    // Selects which of the callback bodies below runs for this instance.
    public final int kind;
    public final Object target;

    public TargetCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fires as the range bar moves: kinds 4 and 5 drive the two brightness dialogs, and every
     * other kind, unknown ones included, is treated as a pause-action dialog.
     */
    @Override // com.appyvet.rangebar.RangeBar.OnRangeBarChangeListener
    public final void onRangeChangeListener(RangeBar rangeBar, int i, int i2) {
        switch (this.kind) {
            case 4: {
                AdaptiveBrightnessItem.AdaptiveBrightnessDialog dialog = (AdaptiveBrightnessItem.AdaptiveBrightnessDialog) this.target;
                // Only with adaptive mode on is the signed adjustment recomputed; for example a
                // value of 75 gives 75 / 100 * 2 - 1 = 0.5, and 0 gives -1.
                if (dialog.adaptiveEnabled) {
                    // Maps the 0..100 slider value onto -1..1.
                    dialog.brightnessAdjust = dialog.computeCurrentValue() / 100.0F * 2.0F + -1.0F;
                }
                dialog.brightnessPercent = dialog.computeCurrentValue();
                dialog.updateLevelText();
                return;
            }
            case 5:
                ((BrightnessActionDialog) this.target).updateLevelText();
                return;
            default: {
                ((PauseActionWnd.PauseActionDlg) this.target).updateDesc();
                return;
            }
        }
    }

    /**
     * Runs once the deferred component is available: kind 15 cannot run here, and any other kind
     * subscribes the target listener to rollout state under the name "firebase".
     */
    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public final void handle(Provider provider) {
        switch (this.kind) {
            case 15:
                // The served library runs this body itself; its proxy takes the component in a private field.
                throw new UnsupportedOperationException("CrashlyticsNativeComponentDeferredProxy");
            default:
                ((FirebaseRemoteConfigInterop) provider.get()).registerRolloutsStateSubscriber("firebase", (CrashlyticsRemoteConfigListener) this.target);
                return;
        }
    }

    /**
     * Kinds 11 and 12 reset and load client health metrics, 13 cleans up the event store, and any
     * other kind schedules contexts; only 12 and 13 hand back a result.
     */
    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        switch (this.kind) {
            case 11:
                ((ClientHealthMetricsStore) this.target).resetClientMetrics();
                return null;
            case 12:
                return ((ClientHealthMetricsStore) this.target).loadClientMetrics();
            case 13:
                return ((EventStore) this.target).cleanUp();
            default: {
                // Schedules every active transport context once, through the library's own entry.
                ((WorkInitializer) this.target).ensureContextsScheduled();
                return null;
            }
        }
    }

    /**
     * Takes the root-access answer regardless of kind: the flag is stored through
     * PrefWnd.setCachedFlag first, then the outcome is logged with the target as the Context.
     */
    @Override // unnamed.RootShell.RootAccessCallback
    public final void onResult(boolean z) {
        Context context = (Context) this.target;
        PrefWnd.setCachedFlag(z);
        AppLog.logInfo(context, "root permission ".concat(z ? "granted" : "denied"));
    }

    /**
     * A cancelled location task reaches the target as a null location, so its onLocation must cope
     * with null.
     */
    @Override // com.google.android.gms.tasks.OnCanceledListener
    public final void onCanceled() {
        ((PlayLocationClient.LocationCallback) this.target).onLocation(null);
    }

    /**
     * Kind 17 cannot run here; any other kind counts the latch down once without looking at the
     * task, so a waiting thread is released on success or failure.
     */
    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        switch (this.kind) {
            case 17:
                // The served library runs this body itself; the coordinator's send handler is private.
                throw new UnsupportedOperationException("SessionReportingCoordinator");
            default:
                ((CountDownLatch) this.target).countDown();
                return null;
        }
    }

    /**
     * Kind 7 expects a picked Uri for the image picker; any other kind expects an ActivityResult
     * for the permission screen.
     */
    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 7: {
                ImagePickerFragment fragment = (ImagePickerFragment) this.target;
                Uri uri = (Uri) obj;
                // The picked Uri is taken over on the fragment's next resume, like a document
                // picked through its other launcher.
                if (uri != null) {
                    // The Uri is wrapped in a RESULT_OK ActivityResult whose Intent data is that
                    // Uri before it reaches ActivityResultHandler.
                    fragment.getLifecycle().addObserver(new ActivityResultHandler(fragment, new ActivityResult(Activity.RESULT_OK, new Intent().setData(uri))));
                }
                return;
            }
            default: {
                PermissionFragment fragment = (PermissionFragment) this.target;
                ActivityResult result = (ActivityResult) obj;
                // The view model is refreshed only when the result code equals
                // Activity.RESULT_OK. Other results change nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    fragment.getViewModel().refresh();
                }
                return;
            }
        }
    }

    /**
     * Returns an already completed task holding the fetch response kept as target, so the next
     * step of the chain receives that response whatever value arrived.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        ConfigFetchHandler.FetchResponse response = (ConfigFetchHandler.FetchResponse) this.target;
        ConfigContainer container = (ConfigContainer) obj;
        return Tasks.forResult(response);
    }

    /**
     * Applies a sort choice: only a result keyed by the sort dialog's class name is read, any
     * other key resets the selection to 0; for example "s" = 2 selects 2.
     */
    @Override // androidx.fragment.app.FragmentResultListener
    public final void onFragmentResult(String str, Bundle bundle) {
        PickCellTowerWnd.CellTowerListFragment fragment = (PickCellTowerWnd.CellTowerListFragment) this.target;
        boolean z = ObjectUtils.areEqual(str, PickCellTowerWnd.SortDialogFragment.class.getName());
        int i2 = 0;
        if (z) {
            i2 = bundle.getInt("s", 0);
        }
        MutableLiveData<Integer> data = fragment.getViewModel().selection;
        Integer integer = data.getValue();
        // The LiveData is written only on a change, so observers are not woken for a repeat; a
        // null current value counts as a change, so a result of 0 stores 0.
        if (integer == null || i2 != integer.intValue()) {
            data.setValue(i2);
        }
    }

    /**
     * Serves as the transport payload transformer: the event is encoded to text by the sessions
     * event encoder, and that text's bytes are the payload.
     */
    @Override // com.google.android.datatransport.Transformer
    public final Object apply(Object obj) {
        EventGDTLogger logger = (EventGDTLogger) this.target;
        SessionEvent event = (SessionEvent) obj;
        // The serialized event is encoded as UTF-8.
        return SessionEvents.INSTANCE.getSESSION_EVENT_ENCODER$com_google_firebase_firebase_sessions().encode(event).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Feeds content committed by an input method into the view's receive-content pipeline;
     * performReceiveContent returns the part left unconsumed, so true means the view took it all.
     */
    @Override // androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
        View view = (View) this.target;
        // On API 25 and up with the read-permission flag set, requestPermission() runs first. If it throws, the
        // content is refused.
        if (Build.VERSION.SDK_INT >= 25 && (i & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfoCompat.requestPermission();
            } catch (Exception unused) {
                return false;
            }
            Parcelable parcelable = (Parcelable) inputContentInfoCompat.unwrap();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            // Only on this path is the copied bundle given the content info; below API 25 or
            // without the flag the extras pass through as given, possibly null.
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        // The content becomes a one-item ClipData holding the content Uri, marked as coming from
        // an input method and carrying the link Uri and extras.
        return ViewCompat.performReceiveContent(view, new ContentInfoCompat.Builder(new ClipData(inputContentInfoCompat.getDescription(), new ClipData.Item(inputContentInfoCompat.getContentUri())), ContentInfoCompat.SOURCE_INPUT_METHOD).setLinkUri(inputContentInfoCompat.getLinkUri()).setExtras(bundle).build()) == null;
    }
}
