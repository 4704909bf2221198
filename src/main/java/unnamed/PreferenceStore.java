/*
 * The constructor builds a Preferences DataStore delegate named "_blWorkData", with migrations
 * from PrefsMigrationFactory and a scope on CoroutineContexts.ioContext plus a job. getDataStore
 * resolves the application from lazyState and gets the store through that delegate. It then looks
 * the name up in the shared ScatterMap under its lock and returns that store whether or not it had
 * to be inserted.
 */
package unnamed;

import androidx.collection.ScatterMap;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate;
import androidx.datastore.preferences.core.Preferences;

import java.util.List;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Keeps one Preferences DataStore named by dataStoreName and registers it in
 * PreferencesStoreCache.stores under that name the first time it is fetched.
 */
public abstract class PreferenceStore {
    public final String dataStoreName = "_blWorkData";
    public final SynchronizedLazy lazyState = new SynchronizedLazy(ContextSupplier.EMPTY_INSTANCE::invoke);
    public final PreferenceDataStoreSingletonDelegate storeDelegate;
    public final SynchronizedLazy migrationLazy;
    /**
     * The delegate's getValue needs a property reference; this one names the m_oDataStore getter.
     */
    public static final KProperty<?>[] propertyRefs = new KProperty[]{new PropertyReference1Impl(PreferenceStore.class, "m_oDataStore", "getM_oDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0)};

    public PreferenceStore() {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(CoroutineContexts.ioContext.plus(ColorUtilsHelper.createJob()));
        PrefsMigrationFactory migrations = new PrefsMigrationFactory(null);
        PreferenceDataStoreSingletonDelegate delegate = (PreferenceDataStoreSingletonDelegate) PreferenceDataStoreDelegateKt.preferencesDataStore(this.dataStoreName, null, ctx -> (List) migrations.apply(ctx), scope);
        this.storeDelegate = delegate;
        this.migrationLazy = new SynchronizedLazy(new OwnerValueSupplier(this));
    }

    public final DataStore<Preferences> getDataStore() {
        BaseApp app = (BaseApp) this.lazyState.getValue();
        DataStore<Preferences> store = (DataStore<Preferences>) this.storeDelegate.getValue(app, propertyRefs[0]);
        String name = this.dataStoreName;
        ScatterMap map = PreferencesStoreCache.stores;
        synchronized (map) {
            // Open-addressing lookup of the name; the store is registered only when the name is absent
            int hash = (name != null ? name.hashCode() : 0) * -862048943;
            hash ^= hash << 16;
            int hashTag = hash & 0x7f;
            int capacity = map._capacity;
            int probeOffset = hash >>> 7;
            int probeIndex = 0;
            while (true) {
                int groupStart = probeOffset & capacity;
                long[] metadata = map.metadata;
                int wordIndex = groupStart >> 3;
                int shift = (groupStart & 7) << 3;
                long low = metadata[wordIndex] >>> shift;
                // Eight metadata bytes starting at groupStart are assembled from two longs because
                // a group may straddle a word. When shift is 0, the second word contributes
                // nothing.
                long group = metadata[wordIndex + 1] << 64 - shift & -(long) shift >> 63 | low;
                long matches = hashTag * 72340172838076673L ^ group;
                // Each set high bit in candidates marks a metadata byte equal to the tag, and the
                // keys at those slots are compared in turn.
                long candidates = ~matches & matches - 72340172838076673L & 0x8080808080808080L;
                while (candidates != 0L) {
                    int index = (Long.numberOfTrailingZeros(candidates) >> 3) + groupStart & capacity;
                    if (ObjectUtils.areEqual(map.keys[index], name)) {
                        if (index < 0) {
                            PreferencesStoreCache.stores.set(name, store);
                        }
                        // A name already present keeps its cached entry, and only the store is
                        // returned.
                        return store;
                    }
                    candidates &= candidates - 1L;
                }
                // A group containing an empty slot proves the name is absent, so the store is
                // registered.
                if ((group & ~group << 6 & 0x8080808080808080L) != 0L) {
                    PreferencesStoreCache.stores.set(name, store);
                    return store;
                }
                // The step grows by 8 each round, so successive groups lie 8, 16, 24 slots beyond
                // the previous one.
                probeIndex += 8;
                probeOffset = groupStart + probeIndex;
            }
        }
    }
}
