/*
 * Keeps an app-chosen locale separate from the system locale and applies it to Android
 * configurations and contexts. The static volatile instance holds userLocale, which changeLanguage
 * sets and which wrapContext and applyLocaleOverride read under a lock on AppLocale.class to
 * rewrite configurations. Helper methods convert between Locale objects and "lang" or "lang_cntry"
 * codes, and read or write a configuration's locale (a LocaleList on API 24 and later, a single
 * locale before that). When an app locale config is present, the system-level per-app locale wins:
 * wrapContext returns the context unchanged and getLocale reads the adjusted default list.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.os.LocaleListCompat;
import androidx.core.util.Pair;

import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AppLocale {
	/**
	 * Returned by wrapContext around a configuration context that carries the overriding locale.
	 */
	public static final class LocaleContextWrapper extends ContextWrapper {
		public static final int DEFAULT_VALUE = 0;

		public LocaleContextWrapper(Context base) {
			super(base);
		}
	}

	/**
	 * Codes are compared exactly, except that "zh" and "zh_TW" match in either order; "zh" and
	 * "zh_CN" do not match.
	 */
	public static boolean isSameLocale(@NotNull String lang1, @NotNull String lang2) {
		if (lang1.equals(lang2))
			return true;

		// zh and zh_TW are treated as the same locale
		if ((lang1.equals("zh") || lang2.equals("zh"))
				&& (lang1.equals("zh_TW") || lang2.equals("zh_TW"))) {
			return true;
		}

		return false;
	}

	/**
	 * @return This locale may diff from system's locale
	 */
	@NotNull
	public static Locale getCurrentLocale() {
		return getContextLocale(BaseApp.getInstance());
	}

	@NotNull
	public static Locale getContextLocale(@NotNull Context ctx) {
		// Falls back to the JVM default locale when the configuration yields no locale.
		Locale l = getConfigLocale(ctx.getResources().getConfiguration());
		return l == null ? Locale.getDefault() : l;
	}

	/** @return a copy of the system configuration */
	@NotNull
	public static Configuration getSystemConfiguration() {
		// The copy lets callers change the result without touching the shared localized resources.
		return new Configuration(ResourceUtils.getLocalizedResources().getConfiguration());
	}

	/**
	 * Apply user locale if config locale does not match it.
	 */
	@SuppressWarnings("deprecation")
	public static void applyLocaleOverride(@Nullable final Configuration config) {
		// Nothing changes when there is no instance or getLocale returns null. Otherwise the
		// config is rewritten in place only when its locale differs from the app locale by
		// isSameLocale.
		if (config == null)
			return;

		synchronized (AppLocale.class) {
			final AppLocale impl = instance;
			if (impl != null) {
				final Locale currentLocale = impl.getLocale();
				final Locale configLocale = AppLocale.getConfigLocale(config);
				if (currentLocale != null
						&& (configLocale == null
						|| !isSameLocale(getLocaleCode(configLocale), getLocaleCode(currentLocale)))) {
					setConfigLocale(config, currentLocale);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@NotNull
	public static Context wrapContext(@NotNull Context ctx) {
		// Under an app locale config the per-app system locale already applies, so no wrapping is
		// done.
		if (AppLocaleConfig.hasAppLocaleConfig(ctx))
			return ctx; // always use system-level locale

		Context ret = null;
		synchronized (AppLocale.class) {
			final AppLocale impl = instance;
			if (impl != null) {
				final Resources res = ctx.getResources();
				if (res != null) {
					// Working on a clone leaves the passed context's own configuration untouched
					// until a new context is created from it.
					final Configuration configClone = new Configuration(res.getConfiguration());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						final LocaleList conf = SystemApiHelper.getLocales(configClone);
						// no locale in the configuration, keep the context as is
						if (AndroidApiCompat.isLocaleListEmpty(conf) || SystemApiHelper.getFirstLocale(conf) == null)
							return ctx;
					}

					Locale locale = impl.userLocale;
					// The threshold is strictly above 24, so API 24 itself takes the branch that
					// updates resources in place. In the upper branch, with no userLocale, the
					// system locale is used, and the context is returned unchanged when it already
					// has that locale.
					if (Build.VERSION.SDK_INT > 24) {
						if (locale == null) {
							final Configuration systemConf = ResourceUtils.getLocalizedResources().getConfiguration();
							locale = getConfigLocale(systemConf);
							if (locale == null)
								locale = Locale.getDefault();
							final Locale confLocale = getConfigLocale(configClone);
							// no locale in the configuration or it is already the system one
							if (confLocale == null
									|| isSameLocale(getLocaleCode(confLocale), getLocaleCode(locale))) {
								return ctx;
							}
						}
						setConfigLocale(configClone, locale);
						// Only this branch sets ret. The in-place branch below mutates the
						// context's resources and then returns the original context.
						ret = new LocaleContextWrapper(ctx.createConfigurationContext(configClone));
					} else if (locale != null) {
						setConfigLocale(configClone, locale);
						res.updateConfiguration(configClone, res.getDisplayMetrics());
					}
				}
			}
		}
		return ret == null ? ctx : ret;
	}


	public static void openAppLocaleSettings(@NotNull PrefWnd wnd) {
		// Opens the system per-app language screen for this package. Any failure to start it, such
		// as no activity handling the intent, shows a message dialog instead.
		final Intent intent = new Intent(Settings.ACTION_APP_LOCALE_SETTINGS,
				Uri.parse("package:" + wnd.getPackageName()));
		try {
			wnd.startActivity(intent);
		} catch (Exception ex) {
			MessageDialogFragment2.show(wnd, null,
					wnd.getString(R.string.bl_no_app_found));
		}
	}

	/** lang or lang_cntry */
	@NotNull
	public static String getLocaleCode(@NotNull Locale locale) {
		// For example, Locale("pt", "BR") gives "pt_BR" and Locale("de") gives "de".
		final String lang = locale.getLanguage();
		final String cntr = locale.getCountry();
		if (TextUtils.isEmpty(cntr))
			return lang;
		return StringUtils.join(lang, "_", cntr);
	}

	@NotNull
	public static String getDisplayName(@NotNull Locale locale) {
		String ret = null;
		// Both arrays are loaded once from resources and cached in static fields. Codes and names
		// are matched by index, so the two arrays must stay parallel.
		if (specialLocaleCodes == null) {
			final Context ctx = BaseApp.getInstance();
			specialLocaleCodes = ctx.getResources().getStringArray(R.array.special_locale_codes);
			specialLocaleNames = ctx.getResources().getStringArray(R.array.special_locale_names);
		}
		if (specialLocaleCodes != null) {
			final String lang = AppLocale.getLocaleCode(locale);
			for (int i = 0; i < specialLocaleCodes.length; i++) {
				if (specialLocaleCodes[i].equals(lang)) {
					ret = specialLocaleNames[i];
					break;
				}
			}
		}
		if (ret != null)
			return ret;

		// Fallback name is the locale's name in its own language, with the first letter
		// upper-cased under that locale's rules; "français" becomes "Français".
		ret = locale.getDisplayName(locale);
		if (!ret.isEmpty() && Character.isLowerCase(ret.charAt(0))) {
			ret = ret.substring(0, 1).toUpperCase(locale)
					+ (ret.length() > 1 ? ret.substring(1) : "");
		}
		return ret;
	}

	public static String[] specialLocaleCodes;
	public static String[] specialLocaleNames;

	public static @NotNull Pair<String, String> splitLocaleTag(final String langAndCntry) {
		final int len = langAndCntry.length();
		String appLanguage;
		String appCountry;
		// A tag of five or more characters takes two letters as the language and everything after
		// the separator at index 2 as the country, so "pt_BR" gives ("pt", "BR"). Lengths 0, 1, 3
		// and 4 give two empty strings, which changeLanguage rejects.
		if (len >= 5) {
			appLanguage = langAndCntry.substring(0, 2);
			appCountry = langAndCntry.substring(3);
		} else if (len == 2) {
			appLanguage = langAndCntry;
			appCountry = "";
		} else {
			appLanguage = appCountry = "";
		}
		return new Pair<>(appLanguage, appCountry);
	}

	public static void setConfigLocale(Configuration config, Locale loc) {
		// On API 24 and later the new locale goes first, followed by the system default list in
		// order without duplicates. With loc fr and defaults [en_US, fr], the result is [fr,
		// en_US].
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			final List<Locale> locales = new ArrayList<>();
			locales.add(loc);
			final LocaleList prev = SystemApiHelper.getDefaultLocales();
			for (int i = 0; i < AndroidApiCompat.getLocaleCount(prev); ++i) {
				final Locale cur = SystemApiHelper.getLocale(prev, i);
				if (cur != null && !locales.contains(cur))
					locales.add(cur);
			}
			SystemApiHelper.noop();
			SystemApiHelper.setLocales(config, SystemApiHelper.newLocaleList(locales.toArray(new Locale[0])));
		} else {
			config.setLocale(loc);
		}
	}

	@SuppressWarnings("deprecation")
	public static Locale getConfigLocale(Configuration config) {
		// The top of the LocaleList is preferred; the deprecated single locale field is the
		// fallback and the only source before API 24.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			final Locale ret = SystemApiHelper.getTopLocale(SystemApiHelper.getLocales(config));
			if (ret != null)
				return ret;
		}
		return config.locale;
	}

	/**
	 * A null value means "follow the system". changeLanguage sets it only when getLocaleLabel
	 * returns a non-empty label.
	 */
	public Locale userLocale;
	/**
	 * Volatile and read under the AppLocale.class lock by the static helpers. While it is null,
	 * wrapContext and applyLocaleOverride change nothing.
	 */
	public static volatile AppLocale instance;

	@Nullable
	public final Locale getLocale() {
		// With an app locale config, the first entry of LocaleListCompat.getAdjustedDefault() wins over userLocale.
		if (AppLocaleConfig.hasAppLocaleConfig(BaseApp.getInstance()))
			return LocaleListCompat.getAdjustedDefault().get(0);
		return userLocale;
	}

	public abstract void setLocaleOverride(@NotNull Context activityContext, @Nullable String langAndCntry);
	public abstract void resetLocale(@NotNull Context activityContext);

	/**
	 * @param langAndCntry lang_cntry or lang. 'zh' for 'zh_TW'
	 * @return True current locale may have been changed
	 */
	public final boolean changeLanguage(@NotNull final Context activityContext, @NotNull String langAndCntry) {
		if (langAndCntry.equals("zh"))
			langAndCntry = "zh_TW";

		final String appLanguage, appCountry;
		final Locale currentLocale = getContextLocale(activityContext);

		// An empty request means reverting to the system locale's language and country.
		if (TextUtils.isEmpty(langAndCntry)) {
			final Resources sys = ResourceUtils.getLocalizedResources();
			final Configuration sysConf = sys.getConfiguration();
			Locale locale = AppLocale.getConfigLocale(sysConf);
			if (locale == null)
				locale = Locale.getDefault();
			appLanguage = locale.getLanguage();
			appCountry = locale.getCountry();
		} else {
			final Pair<String, String> langCntry = splitLocaleTag(langAndCntry);
			appLanguage = langCntry.first;
			appCountry = langCntry.second;
			// Returns false without changes for an unparsable tag, or when the context's locale
			// has no language.
			if (TextUtils.isEmpty(appLanguage) || TextUtils.isEmpty(currentLocale.getLanguage()))
				return false;
		}

		// Already on the requested locale: no configuration is touched, only userLocale is
		// refreshed from the label, and the result is false.
		if (currentLocale.getLanguage().equals(appLanguage)
				&& currentLocale.getCountry().equals(appCountry)) {
			String custom = "";
			try {
				custom = getLocaleLabel(activityContext);
			} catch (Exception ignored) {
			}
			if (TextUtils.isEmpty(custom))
				userLocale = null;
			else
				userLocale = currentLocale;
			return false;
		}

		final Locale newLocale;
		final Configuration config;
		if (TextUtils.isEmpty(appCountry))
			newLocale = new Locale(appLanguage);
		else
			newLocale = new Locale(appLanguage, appCountry);
		// Copied from the activity's configuration, but pushed below into the application
		// context's resources.
		config = new Configuration(activityContext.getResources().getConfiguration());
		try {
			// A failure to change the JVM default locale is ignored, so the configuration update
			// still happens.
			Locale.setDefault(newLocale);
		} catch (Throwable ignored) {
		}
		setConfigLocale(config, newLocale);
		String custom = "";
		try {
			custom = getLocaleLabel(activityContext);
		} catch (Exception ignored) {
		}
		if (TextUtils.isEmpty(custom))
			userLocale = null;
		else
			userLocale = newLocale;
		// For example, "pt_BR" requested while the app is on en_US builds Locale("pt", "BR"),
		// updates the default locale and the app resources, and returns true.
		final Context appCtx = activityContext.getApplicationContext();
		if (appCtx != null) {
			final Resources res = appCtx.getResources();
			if (res != null)
				res.updateConfiguration(config, res.getDisplayMetrics());
		}
		return true;
	}

	/** Get the custom locale name not related to system */
	public abstract @Nullable String getLocaleLabel(@NotNull Context base);
}
