/*
 * Runs local alarms inside the process. Each alarm gets an id from a counter, and its
 * PendingIntent and trigger time are stored in sparse arrays under that id. A delayed task posted
 * to GlobalWorker, with the id as its token, sends the intent when the delay runs out. A
 * CpuWakeLock is acquired when the first alarm is added; when a firing leaves no alarm, a tick
 * posted 500 ms later releases it. All shared state is guarded by the scheduler's monitor, and
 * cancelStale drops alarms that are neither in a given active set nor marked one-shot.
 */
package unnamed;

import android.app.PendingIntent;

import androidx.collection.MutableIntSet;
import androidx.collection.ScatterSet;
import androidx.collection.SparseArrayCompat;

import com.lorsaza.gphone.ap.main.CoreApp;

/**
 * 本地闹钟管理类
 */
public final class AlarmScheduler {
    /**
     * The JVM creates INSTANCE the first time Holder is touched, so the scheduler is built lazily
     * as a single shared object.
     */
    public static final class Holder {
        public static final AlarmScheduler INSTANCE = new AlarmScheduler();
    }

    /**
     * Ids are handed out from this value upward to Integer.MAX_VALUE and then wrap back to it; see
     * takeNextId and decrementId.
     */
    public int nextId = 1879048192;
    /**
     * Pending intents keyed by alarm id; its size decides when the wake lock is acquired and when
     * the release tick is posted.
     */
    public final SparseArrayCompat<PendingIntent> intents = new SparseArrayCompat<>();
    /**
     * Absolute trigger time per alarm id, searched by value in indexOfTime to merge alarms that
     * share a time.
     */
    public final SparseArrayCompat<Long> triggerTimes = new SparseArrayCompat<>();
    /**
     * Ids of one-shot alarms are kept as keys of children; cancelStale never drops these.
     */
    public final TreeNode scheduled = new TreeNode();
    /**
     * Maps each id to a boxed Integer, so the same object is passed as the token on every post;
     * this class only adds entries.
     */
    public final SparseArrayCompat<Integer> idMap = new SparseArrayCompat<>();
    public final AlarmFiredCallback onAlarmFired = new AlarmFiredCallback();
    /**
     * Created once in startTimer and reused afterwards; null until the first alarm is added.
     */
    public CpuWakeLock timer;
    public final AlarmTickCallback onTimerTick = new AlarmTickCallback();

    /**
     * 闹钟到期：发送对应的 PendingIntent 并移除该闹钟。
     */
    public final class AlarmFiredCallback extends ValueRunnable<Object> {
        @Override
        public final void accept(Object token) {
            // The token is the boxed id posted by addAlarm; a null token is ignored.
            Integer id = (Integer) token;
            if (id != null) {
                AlarmScheduler scheduler = AlarmScheduler.this;
                int alarmId = id;
                synchronized (scheduler) {
                    // The intent is read before removeAlarm, because removal deletes the entry. If
                    // the alarm was already removed, the lookup yields null and nothing is sent.
                    PendingIntent intent = scheduler.intents.get(alarmId);
                    scheduler.removeAlarm(alarmId);
                    if (intent != null) {
                        try {
                            intent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // 已取消的 PendingIntent 忽略
                        }
                    }
                    // After the last alarm fires, the wake lock is released 500 ms later rather
                    // than at once. A new alarm added in that window cancels the tick in
                    // startTimer.
                    if (scheduler.intents.size() == 0) {
                        scheduler.scheduleTick();
                    }
                }
            }
        }
    }

    /**
     * 释放计时器持有的唤醒锁。
     */
    public final class AlarmTickCallback extends ScheduledTask {
        @Override
        public final void run() {
            AlarmScheduler scheduler = AlarmScheduler.this;
            synchronized (scheduler) {
                // The lock only exists after startTimer, so a tick that runs earlier does nothing.
                CpuWakeLock lock = scheduler.timer;
                if (lock != null) {
                    lock.release();
                }
            }
        }
    }

    /**
     * Example: 255 gives "0xFF". Negative values keep their minus sign, so -1 gives "0x-1".
     */
    public static String toHex(int value) {
        return "0x" + Integer.toString(value, 16).toUpperCase();
    }

    /**
     * Linear scan comparing with PendingIntent.equals. It returns the position inside intents, not
     * the alarm id; callers map it back with keyAt. Returns -1 when there is no match.
     */
    public final synchronized int indexOfIntent(PendingIntent intent) {
        int count = intents.size();

        for (int i = 0; i < count; ++i) {
            if (intents.valueAt(i).equals(intent)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A positive delay stores the alarm through addAlarm. A zero or negative delay sends the
     * intent at once and consumes and logs a fresh id, but stores nothing, so that id can't be
     * found or removed later. A cancelled intent returns -1.
     */
    public final synchronized int scheduleAlarm(long delay, PendingIntent intent, boolean oneShot) {
        long now = System.currentTimeMillis();
        if (delay > 0L) {
            return addAlarm(delay, intent, now + delay, oneShot);
        } else {
            try {
                intent.send();
                int alarmId = takeNextId();
                AppLog.logTimed((CoreApp) BaseApplication.getInstance(), "add lt-alarm #" + toHex(alarmId), now);
                return alarmId;
            } catch (PendingIntent.CanceledException e) {
                return -1;
            }
        }
    }

    /**
     * Turns an absolute time into a delay. Past times clamp to 0 and fire immediately; for
     * example, triggerAt = now - 5000 gives delay 0, so the intent is sent right away through
     * scheduleAlarm.
     */
    public final synchronized int schedule(long triggerAt, PendingIntent intent) {
        long delay = triggerAt - System.currentTimeMillis();
        if (delay < 0L) delay = 0L;
        return delay == 0L ? scheduleAlarm(delay, intent, false) : addAlarm(delay, intent, triggerAt, false);
    }

    /**
     * The one-shot flag protects the alarm from cancelStale. The returned id is discarded.
     */
    public final synchronized void scheduleExact(long delay, PendingIntent intent) {
        scheduleAlarm(delay, intent, true);
    }

    /**
     * Returns the alarm id, not the index, of the first alarm with exactly this trigger time, or
     * -1.
     */
    public final synchronized int indexOfTime(long triggerAt) {
        SparseArrayCompat<Long> times = triggerTimes;
        int idx = times.indexOfValue(triggerAt);
        return idx >= 0 ? triggerTimes.keyAt(idx) : -1;
    }

    /**
     * Both duplicate checks run before an id is taken, so a duplicate consumes no id. An equal
     * trigger time returns the existing alarm even when the intent differs, and an equal intent
     * returns its alarm even when the time differs; in both cases the new delay is dropped.
     */
    public final synchronized int addAlarm(long delayMs, PendingIntent intent, long triggerAt, boolean oneShot) {
        int existingAlarmId = indexOfTime(triggerAt);
        if (existingAlarmId >= 0) return existingAlarmId;

        int existingIntentIndex = indexOfIntent(intent);
        if (existingIntentIndex >= 0) {
            return intents.keyAt(existingIntentIndex);
        }

        int alarmId = takeNextId();

        // The size is checked before the put, so only the first pending alarm acquires the wake
        // lock.
        if (intents.size() == 0) startTimer();

        intents.put(alarmId, intent);
        triggerTimes.put(alarmId, triggerAt);
        // One-shot ids go into scheduled so that cancelStale skips them.
        if (oneShot) {
            TreeNode node = scheduled;
            node.children.put(alarmId, node);
        }

        AppLog.logTimed((CoreApp) BaseApplication.getInstance(), "add lt-alarm #" + toHex(alarmId), triggerAt);

        if (!idMap.containsKey(alarmId)) idMap.put(alarmId, alarmId);

        Integer token = idMap.get(alarmId);
        // Fires onAlarmFired after delayMs with the boxed id; removeAlarm doesn't cancel this
        // post.
        GlobalWorker.INSTANCE.postDelayedWithToken(onAlarmFired, token, delayMs);
        return alarmId;
    }

    public final synchronized void scheduleTick() {
        if (timer != null) {
            GlobalWorker.INSTANCE.postDelayed(onTimerTick, 500L);
        }
    }

    public final synchronized void startTimer() {
        if (timer == null) {
            timer = new CpuWakeLock(3600000L, "LocalAlarmManager");
        }
        // Cancels a pending release tick first, so a lock about to be released stays held for the
        // new alarm.
        GlobalWorker.INSTANCE.removeCallbacks(onTimerTick);
        timer.acquire();
    }

    /** Hands out the next alarm id; after Integer.MAX_VALUE the ids start again at 1879048192. */
    private int takeNextId() {
        int alarmId = nextId;
        if (nextId == Integer.MAX_VALUE) nextId = 1879048192; else ++nextId;
        return alarmId;
    }

    public final synchronized void decrementId(int alarmId) {
        // Gives an id back only when it was the last one handed out. Example: with nextId
        // 1879048195, removing 1879048194 sets nextId to 1879048194 so it is reused; removing an
        // older id leaves the counter as it is.
        if (nextId > 1879048192 && alarmId == nextId - 1) --nextId;
    }

    /**
     * Forgets the alarm in all three stores and may give its id back. The delayed fire task stays
     * posted; when it runs it finds no intent and sends nothing.
     */
    public final synchronized void removeAlarm(int alarmId) {
        intents.remove(alarmId);
        triggerTimes.remove(alarmId);
        scheduled.children.remove(alarmId);
        decrementId(alarmId);
    }

    public final synchronized void cancelStale(ScatterSet.SetWrapper activeIds) {
        // Ids are collected first and removed afterwards, so intents isn't changed while it is
        // walked by index.
        MutableIntSet invalid = new MutableIntSet();
        int count = intents.size();

        for (int i = 0; i < count; ++i) {
            int key = intents.keyAt(i);
            Integer boxedKey = key;
            if (!activeIds.contains(boxedKey) && !scheduled.children.containsKey(key)) {
                invalid.add(key);
            }
        }

        CoreApp app = (CoreApp) BaseApplication.getInstance();
        if (invalid.getSize() > 0) {
            // Each collected id is passed to AlarmRemover.apply.
            AlarmRemover remover = new AlarmRemover(this, app);
            // 遍历集合中的每个元素
            int[] elements = invalid.elements;
            // Walks the set's open-addressing storage: each metadata long holds 8 one-byte slot
            // flags, and the value for slot j of group g sits in elements at g * 8 + j.
            long[] metadata = invalid.metadata;
            int lastIndex = metadata.length - 2;
            if (lastIndex >= 0) {
                int groupIndex = 0;

                while (true) {
                    long slot = metadata[groupIndex];
                    // The mask test skips a whole group when none of its 8 slots is full.
                    if ((~slot << 7 & slot & -9187201950435737472L) != -9187201950435737472L) {
                        // For groups before lastIndex, ~(negative) >>> 31 is 0, so n = 8. At
                        // groupIndex == lastIndex, ~0 is -1 and -1 >>> 31 is 1, so n = 7 and the
                        // walk stops after this group.
                        int n = 8 - (~(groupIndex - lastIndex) >>> 31);

                        for (int j = 0; j < n; ++j) {
                            // A flag byte below 128 (top bit clear) marks a full slot holding a
                            // live element.
                            if ((255L & slot) < 128L) {
                                remover.apply(elements[(groupIndex << 3) + j]);
                            }

                            // Moves the next slot's flag byte into the low 8 bits.
                            slot >>= 8;
                        }

                        if (n != 8) break;
                    }

                    if (groupIndex == lastIndex) {
                        break;
                    }

                    ++groupIndex;
                }
            }
        }
    }

}
