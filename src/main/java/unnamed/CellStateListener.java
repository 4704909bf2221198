/*
 * Base PhoneStateListener that turns telephony callbacks into posts on two lazily built delayed
 * trackers, one for cell info and one for data connection state. Each callback is filtered by bits
 * in listenMask. The bits checked, 1024 and 64, equal the PhoneStateListener listen flags for cell
 * info and data connection state, and service state changes post to whichever trackers are
 * enabled. Subclasses supply notifyChanged and onCellsLoaded, and loadCells fills the cell list
 * from remote configuration once per instance.
 */
package unnamed;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import kotlin.collections.EmptyList;

public abstract class CellStateListener extends PhoneStateListener {
    /**
     * Both trackers are created only when a callback first posts to them, each with argument 150
     * and a reference back to this listener.
     */
    public final SynchronizedLazy cellInfoTracker;
    public final SynchronizedLazy dataStateTracker;
    public final CoreApp app = (CoreApp) BaseApp.getInstance();
    public final SynchronizedLazy settingsLazy = new SynchronizedLazy(SettingsFactory.INSTANCE);
    public volatile Boolean registered;
    /**
     * Starts at NO_EVENTS, so every telephony callback is ignored until a subclass or caller sets
     * bits.
     */
    public final AtomicInteger listenMask = new AtomicInteger(CellStateListener.NO_EVENTS);
    public final ArrayList cells = new ArrayList();
    public boolean loaded;

    public static final int NO_EVENTS = 0;

    public CellStateListener() {
        Random random = CoreApp.random;
        final class DataStateTrackerFactory extends Lambda implements Supplier {
            public DataStateTrackerFactory() {
                super(0);
            }

            @Override
            public final Object getValue() {
                return new DataStateTracker(150L, CellStateListener.this);
            }
        }
        this.dataStateTracker = new SynchronizedLazy(new DataStateTrackerFactory());
        final class CellInfoTrackerFactory extends Lambda implements Supplier {
            public CellInfoTrackerFactory() {
                super(0);
            }

            @Override
            public final Object getValue() {
                return new CellInfoTracker(150L, CellStateListener.this);
            }
        }
        this.cellInfoTracker = new SynchronizedLazy(new CellInfoTrackerFactory());
    }

    public final void loadCells() {
        // The flag is set even when parsing fails partway, so the list is never reloaded for this
        // instance.
        if (this.loaded) {
            return;
        }
        this.cells.clear();
        RemoteConfigHolder.AnalyticsInstance remoteConfig = (RemoteConfigHolder.AnalyticsInstance) this.settingsLazy.getValue();
        JSONArray cellArray = remoteConfig.getStore("CellStateListener").getJsonArray("c");
        Object result;
        if (cellArray != null) {
            ArrayList parsed = new ArrayList();
            result = parsed;
            // A failure on any element ends the loop but keeps the cells parsed before it: if the
            // second of three entries throws, only the first is added.
            try {
                int length = cellArray.length();
                for (int i = 0; i < length; i++) {
                    LogEventKey cell = LogEventKey.Parser2.fromJson(cellArray.getJSONObject(i));
                    if (cell != null) {
                        parsed.add(cell);
                    }
                }
            } catch (Throwable unused) {
            }
        } else {
            result = EmptyList.INSTANCE;
        }
        this.cells.addAll((Collection) result);
        this.loaded = true;
    }

    public abstract void notifyChanged();

    @Override // android.telephony.PhoneStateListener
    public final void onCellInfoChanged(List<CellInfo> cellInfo) {
        // The cell list argument is not used; only the tracker is posted.
        if ((this.listenMask.get() & 1024) == 0) {
            return;
        }
        ((DelayedTask) this.cellInfoTracker.getValue()).post();
    }

    @Override // android.telephony.PhoneStateListener
    public final void onDataConnectionStateChanged(int state) {
        if ((this.listenMask.get() & 64) == 0) {
            return;
        }
        ((DelayedTask) this.dataStateTracker.getValue()).post();
    }

    @Override // android.telephony.PhoneStateListener
    public final void onServiceStateChanged(ServiceState serviceState) {
        // The mask is read once so both checks see the same value.
        int i = this.listenMask.get();
        if ((i & 64) != 0) {
            ((DelayedTask) this.dataStateTracker.getValue()).post();
        }
        if ((i & 1024) != 0) {
            ((DelayedTask) this.cellInfoTracker.getValue()).post();
        }
    }

    public final synchronized void startListening() {
        TelephonyManager telephonyManager = this.app.getTelephonyManager();
        if (telephonyManager == null) {
            return;
        }
        // Clears the mask and registers for no events, which stops telephony callbacks; without a
        // TelephonyManager nothing changes.
        this.listenMask.set(0);
        telephonyManager.listen(this, 0);
    }

    public abstract void onCellsLoaded(List<LogEventKey> list);
}
