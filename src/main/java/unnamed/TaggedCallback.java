/*
 * Groups many small callbacks in one class: Firebase component factories, WorkManager and
 * Crashlytics mapping functions, remote-config continuations and a DrawerLayout insets listener.
 * apply, then and create each read kind on their own, so the same number means different things
 * per interface. For example, kind 1 maps work rows in apply but returns an executor in create.
 * onApplyWindowInsets does not read kind at all.
 */
package unnamed;

import android.view.View;

import androidx.arch.core.util.Function;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Lazy;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

// One class serving several single-method callbacks; `kind` selects the behaviour.
public final class TaggedCallback implements ComponentFactory, OnApplyWindowInsetsListener, Function,
        TextInputLayout.LengthCounter, LibraryVersionComponent.VersionExtractor, Transformer, SuccessContinuation {
    public final int kind;

    public TaggedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        switch (kind) {
            case 1: {
                // Maps work spec rows to WorkInfo objects.
                List pojos = (List) obj;
                WorkSpec.Companion companion = WorkSpec.蠫;
                ArrayList arrayList;
                if (pojos != null) {
                    Iterable iterable = (Iterable) pojos;
                    arrayList = new ArrayList(CollectionUtil.sizeOrDefault(iterable));
                    for (WorkSpec.WorkInfoPojo pojo : (Iterable<WorkSpec.WorkInfoPojo>) iterable) {
                        List<Data> progressList = pojo.鸀;
                        // Only the first progress entry is used; an empty progress list falls back
                        // to Data.ڪ.
                        Data progress = !progressList.isEmpty() ? progressList.get(0) : Data.ڪ;
                        // UUID.fromString throws IllegalArgumentException on a malformed id, which
                        // ends the whole mapping.
                        UUID id = UUID.fromString(pojo.蘠);
                        HashSet tagsSet = new HashSet((Collection) pojo.髐);
                        long intervalDuration = pojo.齯;
                        WorkInfo.PeriodicityInfo periodicityInfo = null;
                        // A zero intervalDuration gets no PeriodicityInfo and is passed as
                        // non-periodic below.
                        if (intervalDuration != 0L) {
                            periodicityInfo = new WorkInfo.PeriodicityInfo(intervalDuration, pojo.饖);
                        }
                        WorkInfo.State state2 = WorkInfo.State.ENQUEUED;
                        int runAttemptCount = pojo.ァ;
                        long initialDelay = pojo.纇;
                        WorkInfo.State state = pojo.ڪ;
                        long nextScheduleTimeMillis;
                        // The next schedule time is computed only for ENQUEUED work; any other
                        // state, such as RUNNING, reports Long.MAX_VALUE. Inside this branch the
                        // state test in isBackedOff is always true, so backoff depends only on
                        // runAttemptCount > 0. For example, a count of 2 is backed off and a count
                        // of 0 is not.
                        if (state == state2) {
                            boolean isBackedOff = state == state2 && runAttemptCount > 0;
                            boolean isPeriodic = intervalDuration != 0L;
                            WorkSpec.Companion companion1 = WorkSpec.蠫;
                            long lastEnqueueTime = pojo.襴;
                            int periodCount = pojo.欑;
                            BackoffPolicy backoffPolicy = pojo.鷈;
                            long backoffDelay = pojo.飆;
                            companion1.getClass();
                            nextScheduleTimeMillis = WorkSpec.Companion.蘠(isBackedOff, runAttemptCount, backoffPolicy,
                                    backoffDelay, lastEnqueueTime,
                                    periodCount, isPeriodic, initialDelay, pojo.饖,
                                    intervalDuration, pojo.ء);
                        } else {
                            nextScheduleTimeMillis = Long.MAX_VALUE;
                        }
                        int generation = pojo.觺;
                        Constraints constraints = pojo.鷕;
                        Data outputData = pojo.灕;
                        int stopReason = pojo.黂;
                        arrayList.add(new WorkInfo(id, state, tagsSet, outputData, progress,
                                runAttemptCount, generation, constraints, initialDelay,
                                periodicityInfo, nextScheduleTimeMillis, stopReason));
                    }
                } else {
                    arrayList = null;
                }
                return arrayList;
            }
            default:
                // Any kind other than 1 hands the object, cast to CrashlyticsReport, to
                // DataTransportCrashlyticsReportSender; a wrong type throws ClassCastException.
                return DataTransportCrashlyticsReportSender.蘠((CrashlyticsReport) obj);
        }
    }

    @Override
    public Task then(Object obj) {
        // Both branches only cast the input, throwing ClassCastException on a wrong type, and
        // return Tasks.齯(null) without reading its contents.
        switch (kind) {
            case 8: {
                ConfigContainer container = (ConfigContainer) obj;
                return Tasks.齯(null);
            }
            default: {
                ConfigFetchHandler.FetchResponse response = (ConfigFetchHandler.FetchResponse) obj;
                return Tasks.齯(null);
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        DrawerLayout drawerLayout = (DrawerLayout) view;
        // The insets and whether topInset is positive are stored on the drawer. With no positive
        // inset and no background, setWillNotDraw(true) lets the platform skip the drawer's own
        // drawing.
        int topInset = insets.飆().ڪ;
        boolean hasTopInset = topInset > 0;
        drawerLayout.亹 = insets;
        drawerLayout.న = hasTopInset;
        drawerLayout.setWillNotDraw(!hasTopInset && drawerLayout.getBackground() == null);
        drawerLayout.requestLayout();
        return insets.灕();
    }

    @Override
    public Object create(ComponentContainer container) {
        // Kinds 0 to 12 each map to one registrar call or executor. Any other value, including
        // negatives, falls to the last FirebaseSessionsRegistrar case.
        switch (kind) {
            case 0: return AbtRegistrar.蘠(container);
            // Kinds 1 to 3 return what three Lazy fields of ExecutorsRegistrar supply through get.
            case 1: return ExecutorsRegistrar.蘠.get();
            case 2: return ExecutorsRegistrar.灕.get();
            case 3: return ExecutorsRegistrar.ڪ.get();
            case 4: {
                Lazy<ScheduledExecutorService> lazy = ExecutorsRegistrar.蘠;
                // Kind 4 returns the UiExecutor singleton.
                return UiExecutor.INSTANCE;
            }
            case 5: return TransportRegistrar.蘠(container);
            case 6: return FirebaseInstallationsRegistrar.蘠(container);
            case 7: return DefaultUserAgentPublisher.ڪ(container);
            case 8: return FirebaseSessionsRegistrar.饖(container);
            case 9: return FirebaseSessionsRegistrar.齯(container);
            case 10: return FirebaseSessionsRegistrar.纇(container);
            case 11: return FirebaseSessionsRegistrar.灕(container);
            case 12: return FirebaseSessionsRegistrar.蘠(container);
            default: return FirebaseSessionsRegistrar.ڪ(container);
        }
    }
}
