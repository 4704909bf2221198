/*
 * Bundles callbacks for Remote Config fetching, the realtime config connection and transport
 * uploads, choosing the body by kind. Target is the object acted on and extra is a second input
 * whose type depends on kind: a Date or Map for fetch steps, the connection Task for the realtime
 * step, an Iterable or Map for uploads. then() handles fetches for kinds 3 and 4 and otherwise
 * finishes a realtime connection attempt; execute() hands extra to members of the uploader.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import unnamed.AsyncJob;

public final class TargetContinuation implements SynchronizationGuard.CriticalSection, Continuation {
    // Selects which of the callback bodies below runs for this instance.
    public final int kind;
    public final Object target;
    public final Object extra;

    public TargetContinuation(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * A successful task saves status -1 and the time from extra; a failure calls ァ.鷕 for a
     * FirebaseRemoteConfigFetchThrottledException and ァ.饖 for any other exception, and a failure
     * with no exception changes nothing.
     */
    private final void recordFetchResult(Task task) {
        ConfigFetchHandler handler = (ConfigFetchHandler) this.target;
        Date date = (Date) this.extra;
        int[] is = ConfigFetchHandler.襴;
        handler.getClass();
        if (task.isSuccessful()) {
            ConfigMetadataClient client = handler.ァ;
            // Both keys go into one edit under client.ڪ's monitor; for example a Date of t
            // milliseconds stores last_fetch_time_in_millis = t.
            synchronized (client.ڪ) {
                client.蘠.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime())
                        .apply();
            }
        } else {
            Exception e = task.getException();
            if (e != null) {
                if (e instanceof FirebaseRemoteConfigFetchThrottledException) {
                    handler.ァ.鷕();
                } else {
                    handler.ァ.饖();
                }
            }
        }
    }

    /**
     * Kind 3 records the fetch outcome and passes the same task on, keeping its result or failure;
     * kind 4 passes 0L, the task and the Map in extra to ConfigFetchHandler.ڪ; any other kind
     * finishes a realtime connection attempt.
     */
    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        try {
            switch (this.kind) {
                case 3:
                    recordFetchResult(task);
                    return task;
                case 4: {
                    ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) this.target;
                    Map map = (Map) this.extra;
                    int[] iArr = ConfigFetchHandler.襴;
                    return configFetchHandler.ڪ(0L, task, map);
                }
                default: {
                    // Opens the realtime connection, then closes it and reports the outcome on every path.
                    ConfigRealtimeHttpClient client = (ConfigRealtimeHttpClient) this.target;
                    Task connectionTask = (Task) this.extra;
                    int[] is = ConfigRealtimeHttpClient.髐;
                    client.getClass();
                    // connection and integer stay null until obtained, so the cleanup paths can
                    // tell how far the attempt got; a null integer means no response code was
                    // read.
                    HttpURLConnection connection = null;
                    Integer integer = null;
                    FirebaseRemoteConfigServerException e;
                    // Three exits share cleanup: normal flow returns inside l2, an IOException
                    // breaks out of l1 and is not rethrown, and any other throwable breaks out of
                    // l2 and is rethrown after cleanup.
                    l1: {
                        Throwable e1;
                        l2: {
                            try {
                                if (!connectionTask.isSuccessful()) {
                                    Exception e2 = connectionTask.getException();
                                    throw new IOException(e2);
                                }
                                // 鷈 gets true here and false on every exit path, the exception
                                // paths included.
                                client.鷈(true);
                                connection = (HttpURLConnection) connectionTask.getResult();
                            } catch (IOException e2) {
                                break l1;
                            } catch (Throwable e2) {
                                e1 = e2;
                                break l2;
                            }
                            int responseCode;
                            try {
                                responseCode = connection.getResponseCode();
                                integer = responseCode;
                            } catch (IOException e2) {
                                break l1;
                            } catch (Throwable e2) {
                                e1 = e2;
                                break l2;
                            }
                            // Only a 200 response sets client.灕 to 8 under the client's lock and
                            // then calls 黂.齯 and 襴(connection).灕(); any other code goes straight
                            // to cleanup.
                            if (responseCode == 200) {
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    synchronized (client) {
                                        client.灕 = 8;
                                    }
                                    client.黂.齯(0, ConfigMetadataClient.饖);
                                    client.襴(connection).灕();
                                } catch (IOException e2) {
                                    break l1;
                                } catch (Throwable e2) {
                                    e1 = e2;
                                    break l2;
                                }
                            }
                            // Cleanup on the normal path: the connection goes to ڪ and 鷈 gets
                            // false before the code is judged.
                            ConfigRealtimeHttpClient.ڪ(connection);
                            client.鷈(false);
                            boolean z = ConfigRealtimeHttpClient.纇(responseCode);
                            if (z) {
                                client.ء.getClass();
                                long currentTimeMillis = System.currentTimeMillis();
                                client.欑(new Date(currentTimeMillis));
                            }
                            // A code that 纇 rejects and that is not 200 goes to 鷕 as a
                            // FirebaseRemoteConfigServerException; a 403 takes its message from 饖
                            // applied to the error stream, any other the formatted text.
                            if (!z && responseCode != 200) {
                                String s = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                        integer);
                                String s1 = responseCode == 403
                                        ? ConfigRealtimeHttpClient.饖(connection.getErrorStream()) : s;
                                e = new FirebaseRemoteConfigServerException(responseCode, s1, 0);
                                client.鷕(e);
                                return Tasks.forResult(null);
                            }
                            // Accepted codes and 200 end in ァ; either way the step completes with
                            // a null result.
                            client.ァ();
                            return Tasks.forResult(null);
                        }
                        // Cleanup for an unexpected throwable, with the same judgement as the
                        // normal path, before the throwable is rethrown.
                        ConfigRealtimeHttpClient.ڪ(connection);
                        client.鷈(false);
                        int i;
                        // A null code, meaning no response was read, counts as accepted: i becomes
                        // 1, the time is recorded and ァ is called.
                        if (integer != null && !ConfigRealtimeHttpClient.纇(integer)) {
                            i = 0;
                        } else {
                            i = 1;
                        }
                        if (i != 0) {
                            client.ء.getClass();
                            long currentTimeMillis = System.currentTimeMillis();
                            client.欑(new Date(currentTimeMillis));
                        }
                        if (i == 0 && integer.intValue() != 200) {
                            String s = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                    integer);
                            String s1 = integer.intValue() == 403
                                    ? ConfigRealtimeHttpClient.饖(connection.getErrorStream()) : s;
                            int intValue = integer;
                            client.鷕(new FirebaseRemoteConfigServerException(intValue, s1, 0));
                        } else {
                            client.ァ();
                        }
                        throw e1;
                    }
                    // Cleanup after an IOException, which is not rethrown: the same judgement
                    // again, then a completed task with a null result.
                    ConfigRealtimeHttpClient.ڪ(connection);
                    client.鷈(false);
                    int i;
                    if (integer != null && !ConfigRealtimeHttpClient.纇(integer)) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                    if (i != 0) {
                        client.ء.getClass();
                        long currentTimeMillis = System.currentTimeMillis();
                        client.欑(new Date(currentTimeMillis));
                    }
                    if (i != 0 || integer.intValue() == 200) {
                        client.ァ();
                    } else {
                        String s = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                integer);
                        String s1 = integer.intValue() == 403
                                ? ConfigRealtimeHttpClient.饖(connection.getErrorStream()) : s;
                        int intValue = integer;
                        e = new FirebaseRemoteConfigServerException(intValue, s1, 0);
                        client.鷕(e);
                    }
                    return Tasks.forResult(null);
                }
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked ones included, leaves then() unchanged through sneakyThrow,
            // so the caller sees the original exception type.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Adds a completion handler built from the completer and the job to the target job, then
     * returns extra unchanged.
     */
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        AsyncJob job = (AsyncJob) this.target;
        job.addCompletionHandler(new CoroutineAdapterKt$asListenableFuture$1$1(completer, job));
        return this.extra;
    }

    /**
     * Kind 1 passes the Iterable in extra to uploader.灕.觺; any other kind reads extra as a Map
     * from String keys to Integer counts.
     */
    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        int i = this.kind;
        Object obj = this.extra;
        Uploader uploader = (Uploader) this.target;
        switch (i) {
            case 1: {
                Iterable iterable = (Iterable) obj;
                uploader.灕.觺(iterable);
                return null;
            }
            default: {
                Map map = (Map) obj;
                uploader.getClass();
                // Each entry makes one call to uploader.鷈.灕 with its count widened to long and a
                // fixed reason; {"a"=3} gives one call with 3 and "a", an empty map none.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    long l = ((Integer) entry.getValue()).intValue();
                    LogEventDropped.Reason reason = LogEventDropped.Reason.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    uploader.鷈.灕(l, reason, key);
                }
                return null;
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no checked exception needs
        // declaring, and since the cast is erased the original throwable escapes; the return is
        // never reached.
        throw (T) thrown;
    }
}
