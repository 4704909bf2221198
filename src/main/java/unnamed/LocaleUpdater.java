/*
 * Re-applies the user's chosen locale whenever the app configuration changes and the stored
 * locale's code differs from the current context's. It sets the locale as the default, writes it
 * into a copy of the configuration, and pushes that copy into the application resources. The
 * locale is recorded as the manager's user locale only when a label for it can be produced.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUpdater extends BaseApp.AppCallbacks {
    public final AppLocale manager;

    public LocaleUpdater(LocalePrefs manager) {
        super();
        this.manager = manager;
    }

    @Override public void onConfigChanged() {
        // re-apply the configured locale when it differs from the current one
        Context ctx = BaseApp.getInstance();
        Locale configLocale = manager.getLocale();
        if (configLocale != null) {
            Locale systemLocale = AppLocale.getContextLocale(ctx);
            if (!AppLocale.isSameLocale(AppLocale.getLocaleCode(configLocale),
                    AppLocale.getLocaleCode(systemLocale))) {
                Configuration config = new Configuration(ctx.getResources().getConfiguration());
                try {
                    // A failure to set the default locale is ignored, so the configuration update
                    // still goes ahead.
                    Locale.setDefault(configLocale);
                } catch (Throwable ignored) {}
                AppLocale.setConfigLocale(config, configLocale);
                String localeLabel;
                try {
                    localeLabel = manager.getLocaleLabel(ctx);
                } catch (Exception e) {
                    localeLabel = "";
                }
                // An empty label, or one that threw, clears userLocale instead of storing the
                // locale.
                if (TextUtils.isEmpty(localeLabel)) {
                    manager.userLocale = null;
                } else {
                    manager.userLocale = configLocale;
                }

                // Resources are updated through the application context; the update is skipped if
                // that context or its resources are null.
                ctx = ctx.getApplicationContext();
                if (ctx != null) {
                    Resources res = ctx.getResources();
                    if (res != null) {
                        res.updateConfiguration(config, res.getDisplayMetrics());
                    }
                }
            }
        }
    }
}
