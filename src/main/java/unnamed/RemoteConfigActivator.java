/*
 * Task continuation for FirebaseRemoteConfig that serves two steps. As a SuccessContinuation it
 * waits for both the fetched and activated cached config tasks, then continues on the config's
 * executor with a ConfigCallback built from them. As a Continuation it takes the activation
 * outcome. On success it empties the fetched cache, passes the activated configs' experiments to
 * A/B testing, notifies each rollouts subscriber and returns true. Otherwise it returns false.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.abt.AbtException;
import com.google.firebase.abt.FirebaseABTesting;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

import org.json.JSONException;

public final class RemoteConfigActivator implements SuccessContinuation, Continuation {
    public final FirebaseRemoteConfig config;

    public RemoteConfigActivator(FirebaseRemoteConfig firebaseRemoteConfig) {
        config = firebaseRemoteConfig;
    }

    @Override
    public final Task then(Object obj) {
        FirebaseRemoteConfig firebaseRemoteConfig = config;
        Task<ConfigContainer> fetchedTask = firebaseRemoteConfig.fetchedCache.get();
        Task<ConfigContainer> activatedTask = firebaseRemoteConfig.activatedCache.get();
        // whenAll completes once both tasks finish, whether or not they succeeded. The callback
        // gets the original task objects so it can read their results.
        return Tasks.whenAll(fetchedTask, activatedTask).continueWithTask(firebaseRemoteConfig.executor, new ConfigCallback(firebaseRemoteConfig, fetchedTask, activatedTask, 2));
    }

    @Override
    public final Object then(Task task) {
        ConfigContainer configContainer;
        FirebaseABTesting firebaseABTesting;
        FirebaseRemoteConfig firebaseRemoteConfig = config;
        if (task.isSuccessful()) {
            synchronized (firebaseRemoteConfig.fetchedCache) {
                // Written under the cache's own monitor, so other code that locks the same cache
                // sees the replacement as one step; the backing store is cleared right after.
                firebaseRemoteConfig.fetchedCache.cachedTask = Tasks.forResult(null);
            }
            firebaseRemoteConfig.fetchedCache.cacheStore.clear();
            configContainer = (ConfigContainer) task.getResult();
            // Experiments are updated only when the task produced a container and A/B testing is
            // available.
            if (!(configContainer == null || (firebaseABTesting = firebaseRemoteConfig.abt) == null)) {
                try {
                    firebaseABTesting.updateExperiments(FirebaseRemoteConfig.parseExperiments(configContainer.configs));
                } catch (JSONException | AbtException e) {
                }
            }
            RolloutsStateSubscriptionsHandler rolloutsStateSubscriptionsHandler = firebaseRemoteConfig.rolloutsHandler;
            if (configContainer != null) {
                try {
                    RolloutsState parse = rolloutsStateSubscriptionsHandler.rolloutsParser.parse(configContainer);
                    for (RolloutsStateSubscriber rolloutsStateSubscriber : rolloutsStateSubscriptionsHandler.subscribers) {
                        // Each subscriber gets its own StateNotifier, run on the handler's
                        // executor, and all of them carry the same parsed state.
                        rolloutsStateSubscriptionsHandler.executor.execute(new StateNotifier(rolloutsStateSubscriber, parse, 1));
                    }
                } catch (FirebaseRemoteConfigException e2) {
                }
            }
            return true;
        }
        return false;
    }
}
