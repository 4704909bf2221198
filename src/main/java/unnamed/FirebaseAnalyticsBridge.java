/*
 * Connects Crashlytics to analytics through one object that acts as breadcrumb source, event
 * logger and deferred-provider handler. Each callback forwards its arguments unchanged to a static
 * method of AnalyticsDeferredProxy, with the stored proxy passed first. The class itself keeps no
 * state beyond that proxy.
 */
package unnamed;

import android.os.Bundle;

import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class FirebaseAnalyticsBridge implements BreadcrumbSource, AnalyticsEventLogger, Deferred.DeferredHandler {
    public final AnalyticsDeferredProxy proxy;

    public FirebaseAnalyticsBridge(AnalyticsDeferredProxy analyticsDeferredProxy) {
        this.proxy = analyticsDeferredProxy;
    }

    /**
     * Called by Firebase's Deferred when the analytics provider becomes available. The provider is
     * handed on to the proxy.
     */
    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public final void handleProvider(Provider provider) {
        AnalyticsDeferredProxy.蘠(this.proxy, provider);
    }

    @Override // com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
    public final void logEvent(String str, Bundle bundle) {
        AnalyticsDeferredProxy.ڪ(this.proxy, str, bundle);
    }

    @Override // com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
    public final void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        AnalyticsDeferredProxy.灕(this.proxy, breadcrumbHandler);
    }
}
