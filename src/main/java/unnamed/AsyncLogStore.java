/*
 * Buffers log lines in a queue and writes them on a background loop into a key-value store, one
 * entry per line, keyed by write time. canLog and open only enqueue; the first enqueue creates the
 * queue and schedules FlushTask. LogWriterLoop takes items in order, opens the store on demand,
 * and either clears the store or calls writeEntry, which trims old entries and debounces flushTask
 * by 150 ms. readLogTo replays all entries oldest first. The store is read under lock, while the
 * overridden LogWriter methods synchronize on this.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;

import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AsyncLogStore extends LogWriter {

	public static final String CLEAR_ALL_ACTION = AsyncLogStore.class.getName()
			+ ".ClearAll";

	public AsyncLogStore() {
		// The default name already carries the "@@" prefix that setFileName also enforces.
		fileName = "@@" + "_run.log";
	}

	@Override
	public final void setFileName(int limit, String fileName) {
		synchronized (this) {
			super.setFileName(limit, fileName);
			// The prefix is added only when missing, so repeated calls never stack it; "app.log"
			// becomes "@@app.log".
			if (!this.fileName.startsWith("@@")) {
				this.fileName = "@@" + this.fileName;
			}
		}
	}

	@Override
	public final void open(ContextWrapper wrapper) {
		synchronized (this) {
			// The queue is FIFO, so this clear request runs after items already queued and before
			// any line enqueued later.
			super.open(wrapper);
			// enqueue a request to clear all
			enqueue(CLEAR_ALL_ACTION);
		}
	}

	@Override
	public final boolean openFile(ContextWrapper wrapper) {
		final File f = getLogFile(wrapper, fileName);
		if (f == null)
			return false;

		String targetName = f.getName();
		String targetDir = f.getParent();
		// A file with no parent falls back to the root dir, which also makes it skip the name
		// hashing below.
		if (targetDir == null) {
			targetDir = MmkvStore.getRootDir(wrapper);
		}
		final String rootDir = MmkvStore.getRootDir(wrapper);
		final String dir = targetDir == null ? rootDir : targetDir;

		// Outside the root dir the file is looked up under the lowercase MD5 of "dir/name"; in the
		// root dir it keeps its own name, and a null hash also keeps the plain name.
		if (!dir.equals(rootDir)) {
			String key = dir + '/' + targetName;
			key = ColorUtilsHelper.INSTANCE.md5OfString(key);
			if (key != null) {
				targetName = key.toLowerCase(Locale.US);
			}
		}

		return new File(targetDir, targetName).exists();
	}

	/**
	 * Double-checked creation: the volatile queue is tested again under lock, so only one caller
	 * creates it and schedules FlushTask.
	 */
	public final void enqueue(String item) {
		if (queue == null) {
			synchronized (lock) {
				if (queue == null) {
					queue = new LinkedBlockingQueue<String>();
					long delay = 0;
					// The delay is 0 when MmkvStore reports its library loaded, otherwise 6000 ms
					// if configChanged is set and 3000 ms if not.
					if (!MmkvStore.isLibraryLoaded()) {
						delay = BaseApp.getInstance().configChanged ? 6000
								: 3000;
					}
					TaskRunner.runDelayed(new FlushTask(this), delay);
				}
			}
		}

		// Failures to add are ignored and the item is dropped.
		try {
			final BlockingQueue<String> q = queue;
			if (q != null)
				q.add(item);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public final boolean logIfEnabled(final Context context, final String log) {
		boolean wrote;
		synchronized (this) {
			wrote = super.logIfEnabled(context, log);
			// async() is called only when the parent actually wrote and the writer is not
			// disabled, reading store under lock as the other store users do.
			if (!disabled && wrote && store != null) {
				synchronized (lock) {
					final MmkvHandle fv = store;
					if (fv != null) {
						try {
							fv.mmkv.async();
						} catch (Throwable e) {
							fv.logError("Async()", e);
						}
					}
				}
			}
		}
		return wrote;
	}

	@Override
	public final boolean canLog(final Context context, final String log) {
		synchronized (this) {
			// When the parent allows the line, it is queued for the background loop and true is
			// returned before anything is stored.
			boolean allowed = super.canLog(context, log);
			if (!allowed) {
				return false;
			}

			// add log to queue
			enqueue(log);
		}
		return true;
	}

	/**
	 * Null until openStore succeeds; used through a local copy under lock.
	 */
	public volatile MmkvHandle store;
	public final Object lock = new Object();

	/**
	 * Created lazily by enqueue; LogWriterLoop exits once it finds it null.
	 */
	public volatile BlockingQueue<String> queue;

	public static final Character SEPARATOR = ':';
	/**
	 * Shared by all instances and guarded by synchronizing on itself in makeKey.
	 */
	public static final StringBuilder keyBuilder = new StringBuilder();
	/**
	 * Millisecond of the last write and the nanoTime first seen in it; writeEntry measures
	 * sub-millisecond offsets from these.
	 */
	public static long lastMillis = 0;
	public static long lastNanos = 0;

	public final class LogWriterLoop implements Runnable {
		@Override
		public final void run() {
			try {
				// Background priority keeps this endless loop from competing with foreground work;
				// failure to set it is ignored.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			} catch (Throwable th) {
				// ignore
			}

			while (true) {
				if (queue == null) {
					// queue is closed
					break;
				}

				final BlockingQueue<String> fv = queue;
				if (fv == null) {
					continue;
				}
				try {
					// take blocks until an item arrives; an exception from it or any step below is
					// swallowed and the loop moves on to the next item.
					String entry = fv.take();
					openStore(BaseApp.getInstance());
					// Compared by reference, so only the CLEAR_ALL_ACTION instance itself clears
					// the store; any other string is written as an entry.
					if (entry == CLEAR_ALL_ACTION) {
						if (store != null) {
							// clear all entries
							synchronized (lock) {
								final MmkvHandle handle = store;
								if (handle != null) {
									try {
										handle.mmkv.clearAll();
									} catch (Throwable e) {
										handle.logError("Clear()", e);
									}
									try {
										handle.mmkv.async();
									} catch (Throwable e) {
										handle.logError("Async()", e);
									}
									final MainThreadHandler handler = ToggleState.DISABLED;
									// Removing before posting keeps at most one pending flushTask,
									// so a burst of changes runs rotate once, 150 ms after the
									// last one.
									handler.removeCallbacks(flushTask);
									handler.postDelayed(flushTask, 150L);
								}
							}
						}
					} else {
						writeEntry(AsyncLogStore.this, entry);
					}
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	public static void writeEntry(
			final AsyncLogStore store, 
			final String value) {
		// Quick check without the lock; it is repeated under lock with a local copy because store
		// is volatile.
		if (store.store == null) {
			return;
		}

		synchronized (store.lock) {
			final MmkvHandle fv = store.store;
			if (fv == null) {
				return;
			}

			long millis = System.currentTimeMillis();
			final long nanos = System.nanoTime();
			// Example: the first write in millisecond 1000 records lastNanos and gets key
			// "1000:0"; a write 2.5 µs later in the same millisecond gets "1000:2".
			if (millis != lastMillis) {
				/* value changed */
				lastMillis = millis;
				lastNanos = nanos;
			}

			long micros = (nanos - lastNanos) / 1000L;
			while (true) {
				final String key = makeKey(millis, micros);
				try {
					// On a clash micros is bumped and the key rebuilt until unused; if contains
					// throws, the key is used as is.
					if (fv.mmkv.contains(key)) {
						/* key conflict. add 1 to the micros part */
						++micros;
						continue;
					}
				} catch (Throwable e) {
					fv.logError("ContainsKey()", e);
				}

				fv.putString(key, value);
				// Trimming right after each put keeps the entry count from growing far past limit.
				store.trimToLimit();

				final MainThreadHandler handler = ToggleState.DISABLED;
				handler.removeCallbacks(store.flushTask);
				handler.postDelayed(store.flushTask, 150L);
				return;
			}
		}
	}

	/**
	 * Negative micros yield the bare millisecond form, which pickOldestKeys parses back with
	 * micros -1.
	 */
	public static String makeKey(long millis, long micros) {
		if (micros < 0) {
			return Long.toString(millis);
		}
		synchronized (keyBuilder) {
			final StringBuilder sb = keyBuilder;
			sb.setLength(0);
			sb.append(millis);
			sb.append(SEPARATOR);
			sb.append(micros);
			return sb.toString();
		}
	}

	/**
	 * Returns the store's key array with its first pickCount slots overwritten oldest first: keys
	 * that don't parse as millis or millis:micros come first, then parsed keys ascending by millis
	 * then micros, so "1000" (micros -1) precedes "1000:0". Slots past pickCount keep their
	 * unsorted keys. Null when there are no keys or listing fails.
	 */
	public static String[]
	pickOldestKeys(MmkvHandle fv, int pickCount) {
		String[] keys;
		try {
			keys = fv.mmkv.allKeys();
			if (keys != null && keys.length == 0) {
				keys = null;
			}
		} catch (Throwable e) {
			fv.logError("GetKeys()", e);
			keys = null;
		}

		if (keys == null) {
			return null;
		}

		// Clamping lets Integer.MAX_VALUE return every key, sorted.
		if (pickCount > keys.length) {
			pickCount = keys.length;
		}

		List<String> unparsedKeys = new ArrayList<String>();
		List<Pair<Long, Long>> parsedKeys = new ArrayList<Pair<Long, Long>>();
		for (String k : keys) {
			try {
				int spIndex = k.indexOf(SEPARATOR);
				long millis, micros;
				if (spIndex == -1) {
					millis = Long.parseLong(k);
					micros = -1;
				} else {
					String sub = k.substring(0, spIndex);
					millis = Long.parseLong(sub);
					sub = k.substring(spIndex + 1);
					micros = Long.parseLong(sub);
				}
				parsedKeys.add(new Pair<Long, Long>(millis, micros));
			} catch (Exception e) {
				/* keys that cannot be parsed are picked first */
				unparsedKeys.add(k);
			}
		}
		
		Collections.sort(parsedKeys, new Comparator<Pair<Long, Long>>() {
			@Override
			public final int compare(Pair<Long, Long> lhs, Pair<Long, Long> rhs) {
				int diff = kotlin.comparisons.ComparisonsKt.compareValues(lhs.first, rhs.first);
				if (diff == 0) {
					diff = AppUtils.compareLongs(lhs.second.longValue(), rhs.second.longValue());
				}
				return diff;
			}
		});
		
		int index = 0;
		for (String k : unparsedKeys) {
			if (index >= pickCount) {
				break;
			}
			keys[index++] = k;
		}
		for (Pair<Long, Long> p : parsedKeys) {
			if (index >= pickCount) {
				break;
			}
			keys[index++] = makeKey(p.first, p.second);
		}
		
		return keys;
	}

	public final void trimToLimit() {
		synchronized (lock) {
			final MmkvHandle fv = store;
			if (fv == null)
				return;

			int curCount;
			try {
				curCount = (int) fv.mmkv.count();
			} catch (Throwable e) {
				fv.logError("Count()", e);
				curCount = 0;
			}

			// Example with limit 500: extra is 50, nothing is trimmed below 550 entries, and at
			// 550 pickCount is 550 - 500 + 50 = 100, leaving 450. A failed count counts as 0 and
			// skips trimming.
			final int extra = Math.max(20, limit / 10);

			// once the count reaches limit + extra, drop the oldest entries
			// so that about limit - extra remain
			int pickCount;
			if (curCount >= limit + extra) {
				pickCount = curCount - limit;
				final int threshold = pickCount + extra;
				// Adding extra is skipped when it would reach the whole count; limit 10, extra 20
				// and 30 entries give threshold 40, so 20 are removed and 10 remain.
				if (threshold < curCount) {
					pickCount = threshold;
				}
			} else {
				pickCount = 0;
			}
			if (pickCount <= 0) {
				return;
			}

			String[] keys = pickOldestKeys(fv, pickCount);
			if (keys != null) {
				// Only the sorted prefix is removed; the rest of the array is unordered.
				String[] pickedKeys = Arrays.copyOfRange(keys, 0, pickCount);
				try {
					fv.mmkv.removeValuesForKeys(pickedKeys);
				} catch (Throwable e) {
					fv.logError("Remove(String[])", e);
				}
			}
		}
	}

	public final void openStore(ContextWrapper wrapper) {
		// Double-checked under lock; if getLogFile returns null, store stays null and a later call
		// tries again.
		if (store == null) {
			synchronized (lock) {
				if (store == null) {
					final File f = getLogFile(wrapper, fileName);
					store = f == null ? null : MmkvStore.getOrCreate(
							f.getName(),
							f.getParent());
				}
			}
		}
	}

	@Override
	public final boolean readLogTo(ContextWrapper wrapper, CrashReporter.Listener handler) {
		synchronized (this) {
			// Returns false without calling onComplete when the parent refuses or no store opens;
			// otherwise entries go to onMessage oldest first, skipping those that are null or fail
			// to decode, then onComplete runs once.
			if (!super.readLogTo(wrapper, handler)) {
				return false;
			}

			openStore(wrapper);
			final MmkvHandle fv = store;
			if (fv == null) {
				return false;
			}

			String[] keys = pickOldestKeys(fv, Integer.MAX_VALUE);
			if (keys != null) {
				for (String k : keys) {
					String entry;
					try {
						entry = fv.mmkv.decodeString(k);
					} catch (Throwable e) {
						fv.logError("GetString()", e);
						entry = null;
					}
					if (entry != null) {
						handler.onMessage(entry);
					}
				}
			}
			handler.onComplete();

			return true;
		}
	}

	/**
	 * Posted by writeEntry and by the clear path; runs rotate once the 150 ms debounce delay
	 * passes.
	 */
	public final ScheduledTask flushTask = new ScheduledTask() {
		@Override
		public final void run() {
			rotate();
		}
	};
}
