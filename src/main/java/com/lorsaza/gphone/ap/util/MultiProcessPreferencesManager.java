/*
 * Resolves named JSON preference stores. The name VoiceReminderPrefs.GLOBAL_PREFS_NAME maps to the
 * shared static VoiceReminderPrefs.globalPrefs, and every other name goes to
 * CacheRegistry.getOrCreate under the "jpref" key. The static method hands this same lookup to
 * MultiProcessPreferencesProvider as a factory, while the instance override runs it directly with
 * the stub's context.
 */
package com.lorsaza.gphone.ap.util;

import android.content.Context;

import unnamed.CacheRegistry;
import unnamed.JsonPrefs;
import unnamed.MultiProcessPreferencesProvider;
import unnamed.ObjectUtils;
import unnamed.VoiceReminderPrefs;
import unnamed.BaseModifierStub;

public final class MultiProcessPreferencesManager extends BaseModifierStub {
	public static final int DEFAULT_MODE = 0;

	// sync multiple process prefs
	public static MultiProcessPreferencesProvider.ProcessPrefs getProcessPreferences(Context appContext, String name) {
		// The class-wide lock serializes concurrent lookups made through this method, so two
		// callers cannot enter the provider at the same time from here.
		synchronized (MultiProcessPreferencesManager.class) {
			return MultiProcessPreferencesProvider.getInstance(appContext, name, (appContext1, name1) -> {
				if (ObjectUtils.equals(VoiceReminderPrefs.GLOBAL_PREFS_NAME, name1)) {
					return VoiceReminderPrefs.globalPrefs;
				}
				return CacheRegistry.getOrCreate(appContext1, "jpref", name1);
			});
		}
	}

	@Override
	public JsonPrefs getJprefStore(String name) {
		Context appContext = getContext();
		if (ObjectUtils.equals(VoiceReminderPrefs.GLOBAL_PREFS_NAME, name)) {
			return VoiceReminderPrefs.globalPrefs;
		}
		return CacheRegistry.getOrCreate(appContext,"jpref", name);
	}
}
