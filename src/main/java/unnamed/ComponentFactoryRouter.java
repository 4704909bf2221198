/*
 * Builds Firebase components for the component container. Kind 0 constructs a
 * DefaultHeartBeatController from five values read from the container, the last being the value
 * obtained for qualifier. Any other kind hands the same qualifier and container to
 * RemoteConfigRegistrar. The qualifier is fixed at construction, so one instance always builds
 * against the same key.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.platforminfo.UserAgentPublisher;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import java.util.concurrent.Executor;

// Component factory whose product is chosen by `kind`, using the given qualified executor.
public final class ComponentFactoryRouter implements ComponentFactory {
    public final Qualified qualifier;
    public final int kind;

    public ComponentFactoryRouter(Qualified qualifier, int kind) {
        this.kind = kind;
        this.qualifier = qualifier;
    }

    @Override
    public final Object create(ComponentContainer container) {
        switch (kind) {
            case 0:
                // The last argument is cast to Executor, so a container value of another type
                // throws ClassCastException here.
                return new DefaultHeartBeatController(
                        container.蘠(Context.class),
                        container.蘠(FirebaseApp.class).纇(),
                        container.灕(HeartBeatConsumer.class),
                        container.齯(UserAgentPublisher.class),
                        (Executor) container.ڪ(qualifier));
            default:
                return RemoteConfigRegistrar.蘠(qualifier, container);
        }
    }
}
