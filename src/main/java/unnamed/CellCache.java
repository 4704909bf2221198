/*
 * Keeps a map of GeoFenceEntry records that the constructor loads from the "c" array of the
 * "cells_db" JSON preference store, and that trim cuts back and writes to the same key. Each entry
 * is stored as both key and value, so equal entries collapse into one. The loading loop and trim
 * both hold the lock on the map. trim does its work only while the map is non-empty and the dirty
 * flag is set.
 */
package unnamed;

import androidx.collection.MutableScatterMap;
import androidx.collection.ScatterMap;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CellCache {
    /**
     * Keyed and valued by the same entry; set on an equal entry replaces the earlier one, so
     * loading a duplicate keeps one record.
     */
    public final MutableScatterMap<GeoFenceEntry, GeoFenceEntry> cells = new MutableScatterMap<GeoFenceEntry, GeoFenceEntry>();
    /**
     * Read and cleared only inside trim under the map lock; while it is false, trim neither
     * removes nor saves anything.
     */
    public boolean dirty;
    public CellCache() {
        Random oDevice = CoreApp.random;
        JsonPrefs grid = CacheRegistry.getOrCreate((CoreApp) BaseApp.getInstance(), "jpref", "cells_db");
        JSONArray cells = grid.getJsonArray("c");
        if (null != cells) synchronized (this.cells) {
            int len = cells.length();
            for (int i = 0; i < len; ++i) {
                JSONObject json = cells.optJSONObject(i);
                GeoFenceEntry cell = null;
                if (null != json) {
                    // A missing key or a parse failure leaves cell null, so that object is skipped
                    // instead of ending the whole load; items that are not objects are skipped the
                    // same way.
                    try {
                        cell = new GeoFenceEntry(
                                LogEventKey.Parser2.fromJson(json.getJSONObject("c")),
                                json.getDouble("a"),
                                json.getDouble("n"),
                                json.getInt("r"),
                                json.getLong("u"));
                    } catch (Throwable t) {
                    }
                    if (null != cell) {
                        this.cells.set(cell, cell);
                    }
                }
            }
        }
    }
    public final void trim() {
        synchronized (cells) {
            // trim cells
            if (cells.isEmpty() || !dirty) {
                return;
            }
            dirty = false;
            ScatterMap<GeoFenceEntry, GeoFenceEntry> map = cells;
            // Only one entry is removed per call, so with 102 entries one call leaves 101.
            if (map.getSize() - 100 > 0) { // delete the oldest entry
                Object[] entries = map.values;
                long[] metadata = map.metadata;
                int lastGroup = metadata.length - 2;
                GeoFenceEntry oldest = null;
                if (lastGroup >= 0) {
                    // Starts at the largest long so the first full slot always wins; on equal
                    // times the slot scanned first is kept because the test is strictly less.
                    long oldestTime = Long.MAX_VALUE;
                    int group = 0;
                    while (true) {
                        long slots = metadata[group];
                        // the group holds at least one full slot
                        if ((~slots << 7 & slots & 0x8080808080808080L) != 0x8080808080808080L) {
                            // The last group is read as 7 slots: there group - lastGroup is 0, its
                            // complement is -1, and the unsigned shift gives 1. Earlier groups
                            // give a negative difference, a non-negative complement and a shift of
                            // 0, so 8 slots are read.
                            int slotCount = 8 - (~(group - lastGroup) >>> 31);
                            for (int slot = 0; slot < slotCount; slot++) {
                                // The low byte is this slot's control byte, and a value under 128
                                // marks the slot full; the shift at the end of the loop brings the
                                // next slot's byte down.
                                if ((slots & 0xffL) < 128L) {
                                    // Entries sit 8 per group, so group 2, slot 5 reads index 21.
                                    GeoFenceEntry cell = (GeoFenceEntry) entries[(group << 3) + slot];
                                    long time = cell.time;
                                    if (time < oldestTime) {
                                        oldest = cell;
                                        oldestTime = time;
                                    }
                                }
                                slots >>= 8;
                            }
                            if (slotCount != 8) {
                                break;
                            }
                        }
                        if (group == lastGroup) {
                            break;
                        }
                        group++;
                    }
                }
                if (null != oldest) {
                    cells.remove(oldest);
                }
            }
            
            // save last known locations
            JSONArray cellArray = new JSONArray();
            // The whole remaining map is written out, replacing the stored "c" array, using the
            // same group walk as the removal scan.
            ScatterMap<GeoFenceEntry, GeoFenceEntry> savedMap = cells;
            Object[] entries = savedMap.values;
            long[] metadata = savedMap.metadata;
            int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long slots = metadata[group];
                    // the group holds at least one full slot
                    if ((~slots << 7 & slots & 0x8080808080808080L) != 0x8080808080808080L) {
                        int slotCount = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slotCount; slot++) {
                            if ((slots & 0xffL) < 128L) {
                                cellArray.put(((GeoFenceEntry) entries[(group << 3) + slot]).toJson());
                            }
                            slots >>= 8;
                        }
                        if (slotCount != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    group++;
                }
            }
            Random oDevice = CoreApp.random;
            JsonPrefs grid = CacheRegistry.getOrCreate((CoreApp) BaseApp.getInstance(), "jpref", "cells_db");
            JsonPrefs.Editor editor = grid.new Editor();
            // Stored under the key the constructor reads, so these entries are what the next
            // instance loads.
            editor.putObject(cellArray, "c");
            editor.apply();
        }
    }
}
