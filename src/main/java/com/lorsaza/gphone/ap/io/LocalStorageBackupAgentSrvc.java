/*
 * Builds backup archives from the files in the app's private "db" directory and restores such
 * archives into the app's data directory. getBackupPath resolves the backup location. On Android Q
 * and later that location is a URI string; before Q it is an absolute path. getBackupFolder wraps
 * it as a DocumentFileEntry, which performBackup and listBackups then use. A restore starts this
 * service with restoreAction and a "uri" extra. onHandleIntent runs performRestore and posts
 * start, result and end events on the shared bus. On success, onEventMainThread resets profile
 * state and onEvent schedules an app restart. Backup writing and restore both hold the static
 * lock.
 */
package com.lorsaza.gphone.ap.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.MutableScatterMap;
import androidx.core.content.IntentCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.lorsaza.gphone.ap.job.AutoBackupWorker;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.ap.wnd.RuntimePermissionsWnd;
import com.lorsaza.gphone.base.work.WorkManagerHelper;
import com.lorsaza.gphone.base.work.RandomProvider;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import kotlin.Pair;
import kotlinx.coroutines.CoroutineScope;

import unnamed.RuleManager;
import unnamed.StringUtils;
import unnamed.CallInBackgroundCoroutine;
import unnamed.FileUtils;
import unnamed.RestartAppTask;
import unnamed.SafeComponentCalls;
import unnamed.CacheRegistry;
import unnamed.AppLog;
import unnamed.DocumentSource;
import unnamed.ThemeSpecs;
import unnamed.DispatcherHolder;
import unnamed.ConfigDataReader;
import unnamed.BaseIntentService;
import unnamed.DocumentFileEntry;
import unnamed.ProfileManager;
import unnamed.LaunchFlags;
import unnamed.ItemComparator;
import unnamed.EventBusHolder;
import unnamed.DeviceUtils;
import unnamed.ResultHolder;
import unnamed.ConfigDataWriter;
import unnamed.ColorUtilsHelper;
import unnamed.JsonPrefs;
import unnamed.PrefsEditorUtil;
import unnamed.RestartEvent;
import unnamed.BaseApp;

public final class LocalStorageBackupAgentSrvc extends BaseIntentService {

	@SuppressLint("SdCardPath")
	public static @NonNull String getBackupPath(@NonNull Context ctx,
			boolean create) {
		final JsonPrefs prefs = getPrefs(ctx);
		String ret = prefs.getString("backup_path", null);
		// A stored value must match the OS. Q and later need a URI string; older versions need a
		// path that starts with the separator. For example, "/sdcard/aProfiles/backup" on Q is
		// discarded, and the default below is used instead.
		if (!TextUtils.isEmpty(ret)) {
			if (PrefWnd.isAndroidQOrLater()) {
				if (ret.startsWith(File.separator)) {
					AppLog.info(ctx, "reset backup folder as it is not a uri path, " + ret);
					ret = null;
				}
			} else if (!ret.startsWith(File.separator)) {
				AppLog.info(ctx, "reset backup folder as it is not a local file path, " + ret);
				ret = null;
			}
		}

		if (TextUtils.isEmpty(ret)) {
			File ext;

			// On Q and later the default is "<app external files dir>/backup". It falls back to
			// the internal files dir when external storage is unavailable.
			if (PrefWnd.isAndroidQOrLater()) {
				ext = ctx.getExternalFilesDir(null);
				if (ext == null) {
					ext = ctx.getFilesDir();
				}
			} else {
				// Before Q, the base is tried in order: the external storage root, then the app's
				// external "backup" dir, then the literal "/sdcard". "aProfiles/backup" is then
				// appended, so "/storage/emulated/0" gives "/storage/emulated/0/aProfiles/backup".
				File sdCard = null;
				try {
					sdCard = Environment.getExternalStorageDirectory();
				} catch (Throwable t) {
				}
				if (sdCard == null) {
					File publicSdCard = null;
					try {
						publicSdCard = ctx.getExternalFilesDir("backup");
					} catch (Exception e) {
					}

					if (publicSdCard == null) {
						publicSdCard = new File("/sdcard");
					}
					sdCard = publicSdCard;
				}
				ext = new File(sdCard, "aProfiles");
			}

			final File dstDir = new File(ext, "backup");
			// Creating the directory only makes a best effort. On failure the path is still
			// returned, so callers must cope with a missing folder.
			if (create) {
				if (!dstDir.exists()) {
					dstDir.mkdirs();
				}
				if (!dstDir.isDirectory() || !dstDir.exists()) {
					AppLog.info(ctx, "backup abort, " + dstDir.getAbsolutePath() + " is not a directory");
				}
			}
			// The default is never written back to prefs, so it is recomputed on each call.
			ret = dstDir.getAbsolutePath();
		}

		return (ret);
	}

	@NonNull
	public static JsonPrefs getPrefs(@NonNull Context ctx) {
		// Shared JsonPrefs under "bk_storage". It holds "backup_path" and the backup, auto backup
		// and restore timestamps.
		return CacheRegistry.getOrCreate(ctx, "jpref", "bk_storage");
	}

	@SuppressLint("SdCardPath")
	@Nullable
	public static DocumentFileEntry getBackupFolder(@NonNull Context ctx,
			boolean create) {
		// An absolute path or a "file" URI becomes a file-backed entry, and any other URI is
		// opened as a tree URI. The result is null when a path names an existing non-directory or
		// when fromTreeUri throws.
		DocumentFileEntry entry = null;
		final String path = getBackupPath(ctx, create);

		do {
			final String filePath;
			final Uri pathUri;
			if (path.startsWith(File.separator)) {
				pathUri = null;
				filePath = path;
			} else {
				final Uri u = Uri.parse(path);
				if ("file".equalsIgnoreCase(u.getScheme())) {
					pathUri = u;
					filePath = u.getPath();
				} else {
					pathUri = u;
					filePath = null;
				}
			}

			if (filePath != null) {
				final File pathFile = new File(filePath);
				// A path that does not exist yet is still accepted; only an existing regular file
				// is rejected.
				if (!pathFile.exists() || pathFile.isDirectory()) {
					entry = new DocumentFileEntry(DocumentFile.fromFile(pathFile));
				}
			} else {
				// A "file" URI arrives here only when its getPath() was null. The empty check then
				// leaves entry null.
				if ("file".equalsIgnoreCase(pathUri.getScheme())) {
					final String localPath = pathUri.getPath();
					if (!TextUtils.isEmpty(localPath)) {
						entry = new DocumentFileEntry(DocumentFile.fromFile(new File(localPath)));
					}
				} else {
					try {
						// Exceptions from non-tree URIs are swallowed, so the method returns null.
						final DocumentFile doc = DocumentFile.fromTreeUri(ctx, pathUri);
						entry = new DocumentFileEntry(doc);
					} catch (Throwable e) {
					}
				}
			}
		} while (false);

		return (entry);
	} // getBackupFolder

	/**
	 * The AutoBackupWorker is enqueued only when auto backup is on, storage permission is present
	 * before Q, and the gate allows it. Otherwise it is cancelled. A missing permission only logs
	 * and neither schedules nor cancels.
	 */
	public static final void scheduleAutoBackup(@NonNull Context ctx) {
		if (PrefWnd.isAutoBackupEnabled(ctx)) {
			if (!PrefWnd.isAndroidQOrLater() &&
					!RuntimePermissionsWnd.hasStoragePermissions(ctx)) {
				AppLog.info(ctx, "failed to backup as no external storage permission!");
			} else {
				if (AutoBackupWorker.AutoBackupGate.isAllowed(ctx, null)) {
					try {
						// The worker receives a single input "st" with value 300000. A second tag
						// is derived from that data by RandomProvider.
						final Pair[] inputPairs = new Pair[] {new Pair<>("st", 300000L)};
						final Data.Builder dataBuilder = new Data.Builder();
						final Pair inputPair = inputPairs[0];
						dataBuilder.put((String) inputPair.getFirst(), inputPair.getSecond());
						final Data inputData = dataBuilder.build();
						// Empty constraints let the work run without device conditions.
						final Constraints constraints = new Constraints.Builder().build();
						final OneTimeWorkRequest.Builder requestBuilder =
								new OneTimeWorkRequest.Builder(AutoBackupWorker.class)
										.addTag("AutoBackupWorker")
										.addTag(RandomProvider.fromData(inputData));
						requestBuilder.setInputData(inputData);
						final OneTimeWorkRequest oneTimeRequest = requestBuilder
								.setConstraints(constraints)
								.build();
						// REPLACE drops any still-pending request under the same unique name, so
						// at most one is queued.
						WorkManagerHelper.enqueueUniqueWork(WorkManagerHelper.getOrInitWorkManagerImpl(ctx),
								"AutoBackupWorker", ExistingWorkPolicy.REPLACE, oneTimeRequest);
					} catch (Throwable t) {
						AppLog.error(ctx, "AutoBackupWorker schedule err", t);
					}
				} else {
					// If the WorkManager cannot be obtained, the error is logged and nothing is
					// cancelled. Errors from cancelling itself are ignored.
					final WorkManagerImpl workManager;
					try {
						workManager = WorkManagerHelper.getOrInitWorkManagerImpl(ctx);
					} catch (Throwable t) {
						AppLog.error(ctx, "AutoBackupWorker cancel err", t);
						return;
					}
					try {
						workManager.cancelUniqueWork("AutoBackupWorker");
					} catch (Throwable t) {
					}
				}
			}
		} else {
			final WorkManagerImpl workManager;
			try {
				workManager = WorkManagerHelper.getOrInitWorkManagerImpl(ctx);
			} catch (Throwable t) {
				AppLog.error(ctx, "AutoBackupWorker cancel err", t);
				return;
			}
			try {
				workManager.cancelUniqueWork("AutoBackupWorker");
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Returns false when sync storage is off, permission is missing before Q, an auto run finds
	 * auto backup disabled, there is no folder, or the file cannot be created. Once the file
	 * exists it returns true even if writing fails; that failure is reported through a ResultEvent
	 * with count -1.
	 */
	public static boolean performBackup(final Context ctx, final boolean auto) {
		if (!PrefWnd.isSyncStorageEnabled(ctx)) {
			return (false);
		}
		if (!PrefWnd.isAndroidQOrLater() &&
				!RuntimePermissionsWnd.hasStoragePermissions(ctx)) {
			return (false);
		}
		if (auto) {
			if (!PrefWnd.isAutoBackupEnabled(ctx)) {
				return (false);
			}
			// the flag is read but its value does not stop the backup
			LaunchFlags.instance.started.get();
		}

		final DocumentFileEntry bkDir = getBackupFolder(ctx, true);
		if (bkDir == null) {
			return (false);
		}

		// save data
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getDefault());
		// Names look like "BK_yyyy-MM-dd_HH-mm-ss.ap", or "ABK_..." for auto runs. Two runs in the
		// same second produce the same name.
		final String backupFileName = StringUtils.concat3((auto ? "ABK_" : "BK_"), sdf.format(System.currentTimeMillis()), ".ap");
		String mimeType = "application/octet-stream";
		final DocumentFile bkFile = bkDir.document;
		DocumentFileEntry backupFile = null;

		// When the folder path holds an existing regular file, no backup file is made and the
		// error return below is taken.
		if (!bkFile.exists() || bkFile.isDirectory()) {
			if (bkDir.exists()) {
				if (bkFile.exists()) {
					bkFile.isDirectory();
				} else if (bkDir.exists()) {
					final Uri uri = bkFile.getUri();
					final String path = uri.getPath();
					if (path != null) {
						new File(path).mkdirs();
					}
				}
				mimeType = "null/null";
			} else {
				for (final DocumentFileEntry df : bkDir.listFiles()) {
					if (df.document.isFile() && backupFileName.equals(df.document.getName())) {
						backupFile = df;
						break;
					}
				}
			}

			// When no same-named file was found, createFile makes one. A null result or an
			// exception leaves backupFile null.
			if (backupFile == null) {
				try {
					final DocumentFile created = bkFile.createFile(mimeType, backupFileName);
					if (created != null) {
						backupFile = new DocumentFileEntry(created);
					}
				} catch (Throwable t) {
				}
			}
		}

		if (backupFile == null) {
			AppLog.info(ctx, "error when creating " + backupFileName + " under " + bkDir.getName());
			return (false);
		}

		// The holder's event objects are created once and reused. Each run overwrites the result's
		// count and file before posting start, result and end in that order.
		final EventBus bus = EventBusHolder.Holder.bus;
		if (ResultHolder.startEvent == null) {
			ResultHolder.startEvent = new ResultHolder.StartEvent();
		}
		bus.post(ResultHolder.startEvent);

		final int rc;
		final ConfigDataWriter writer;
		// Shares the lock with restore in onHandleIntent, so writing a backup and restoring never
		// overlap in this process.
		synchronized (lock) {
			writer = new ConfigDataWriter(ctx, backupFile);
			File[] protoListFiles = null;
			// getDir creates the directory if needed. When it is empty or unreadable, null is
			// passed instead of a file list.
			final File dbFolder = ctx.getDir("db", 0);
			if (dbFolder.exists() && dbFolder.canRead()) {
				File[] listFiles = null;
				try {
					listFiles = dbFolder.listFiles();
				} catch (Throwable t) {
				}
				if (listFiles != null && listFiles.length != 0) {
					protoListFiles = listFiles;
				}
			}
			if (protoListFiles == null) {
				rc = ColorUtilsHelper.countChangedFiles(ctx, writer, null);
			} else {
				final ArrayList<File> dbFiles = new ArrayList<>(Arrays.asList(protoListFiles));
				rc = ColorUtilsHelper.countChangedFiles(ctx, writer, dbFiles);
			}
			writer.close();
		}

		if (rc < 0) {
			AppLog.info(ctx, "error when backing up data to " + backupFile.getName());
			if (ResultHolder.resultEvent == null) {
				ResultHolder.resultEvent = new ResultHolder.ResultEvent();
			}
			final ResultHolder.ResultEvent result = ResultHolder.resultEvent;
			result.count = -1;
			result.file = backupFile;
			bus.post(result);
		} else {
			// Auto and manual runs record their success times under separate keys.
			if (auto) {
				final JsonPrefs.Editor editor = getPrefs(ctx).new Editor();
				editor.putLong(System.currentTimeMillis(), "auto_backup_time");
				editor.apply();
			} else {
				final JsonPrefs.Editor editor = getPrefs(ctx).new Editor();
				editor.putLong(System.currentTimeMillis(), "backup_time");
				editor.apply();
			}
			// Pruning runs only after a successful backup. Every ".ap" file shares one limit,
			// whatever its prefix. Entries at index maxBkCount and beyond in the comparator's
			// order are deleted. For example, with 32 backups and a limit of 30, indices 30 and 31
			// go.
			final int maxBkCount = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("max_backup_storage", 30);
			final DocumentSource[] backupFiles = listBackups(ctx);
			if (backupFiles != null && backupFiles.length > maxBkCount) {
				for (int i = maxBkCount, end = backupFiles.length; i < end; ++i) {
					((DocumentFileEntry) backupFiles[i]).document.delete();
				}
			}
			AppLog.info(ctx, rc + " files backed up to " + backupFile.getName());
			if (ResultHolder.resultEvent == null) {
				ResultHolder.resultEvent = new ResultHolder.ResultEvent();
			}
			final ResultHolder.ResultEvent result = ResultHolder.resultEvent;
			result.count = rc;
			result.file = backupFile;
			bus.post(result);
		}
		if (ResultHolder.endEvent == null) {
			ResultHolder.endEvent = new ResultHolder.EndEvent();
		}
		bus.post(ResultHolder.endEvent);

		return (true);
	} // performBackup

	/**
	 * Returns null when there is no folder or no ".ap" file. Calling it creates the default folder
	 * if it is missing.
	 */
	public static DocumentSource[] listBackups(Context ctx) {
		final DocumentFileEntry bkDir = getBackupFolder(ctx, true);
		if (bkDir == null) {
			return (null);
		}

		DocumentFileEntry[] backupFiles = bkDir.listFiles();
		if (backupFiles.length != 0) {
			boolean filtered = false;

			final List<DocumentFileEntry> bfList = new ArrayList<>(Arrays.asList(backupFiles));
			final Iterator<DocumentFileEntry> iter = bfList.listIterator();
			while (iter.hasNext()) {
				final DocumentFileEntry bf = iter.next();
				final String name = bf.document.getName();
				// Entries with a null name are dropped as well. The array is rebuilt only when
				// something was removed.
				if (name == null || !name.endsWith(".ap")) {
					iter.remove();
					filtered = true;
				}
			}
			if (filtered) {
				backupFiles = bfList.toArray(new DocumentFileEntry[0]);
			}
		}

		if (backupFiles.length == 0) {
			backupFiles = null;
		} else if (backupFiles.length > 1) {
			// Each sort gets a fresh map, so nothing carries over between calls.
			final MutableScatterMap dupMap = new MutableScatterMap<>();
			Arrays.sort(backupFiles, new ItemComparator(dupMap, null));
		}

		return (backupFiles);
	}

	/**
	 * For example "com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc.Backup".
	 */
	public static final String backupAction = StringUtils.concat(LocalStorageBackupAgentSrvc.class.getName(), ".Backup");
	/**
	 * Built the same way as backupAction but ending in ".Restore". onHandleIntent matches incoming
	 * actions against both.
	 */
	public static final String restoreAction = StringUtils.concat(LocalStorageBackupAgentSrvc.class.getName(), ".Restore");

	/**
	 * Returns true once the service start is requested, not when the restore finishes. Before Q,
	 * storage permission is checked only when the source exists.
	 */
	public static boolean requestRestore(final Context ctx,
			DocumentSource source) {
		if (!PrefWnd.isSyncStorageEnabled(ctx)) {
			return (false);
		}
		if (!PrefWnd.isAndroidQOrLater() && source.exists() &&
				!RuntimePermissionsWnd.hasStoragePermissions(ctx)) {
			AppLog.info(ctx, "failed to restore as no external storage permission!");
			return (false);
		}
		AppLog.info(ctx, "user request to restore from storage");
		final Intent i = new Intent(ctx, LocalStorageBackupAgentSrvc.class);
		i.putExtra("uri", source.getUri());
		i.setAction(restoreAction);
		SafeComponentCalls.startService(ctx, i);
		return (true);
	}

	/**
	 * Shared monitor for backup writing and restore.
	 */
	public static final Object lock = new Object();

	public LocalStorageBackupAgentSrvc() {
		super(LocalStorageBackupAgentSrvc.class.getName());
	}

	@Override
	public void onCreate() {
		initService();
		// In greenrobot EventBus a higher priority is delivered first, so Integer.MIN_VALUE makes
		// this service receive after the other subscribers. onDestroy unregisters it.
		EventBusHolder.Holder.bus.register(this, Integer.MIN_VALUE);
	}

	@Override
	public void onDestroy() {
		EventBusHolder.Holder.bus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Receives the RestartEvent posted by onEventMainThread. It launches RestartAppTask through a
	 * CallInBackgroundCoroutine created with 250L.
	 */
	public void onEvent(RestartEvent e) {
		final Random random = CoreApp.random;
		final CoreApp app = (CoreApp) BaseApp.getInstance();
		AppLog.info(app, "restart for applying restored data");
		final RestartAppTask rcRunnable = new RestartAppTask();
		final CoroutineScope defSpec = ThemeSpecs.defaultSpec;
		final CallInBackgroundCoroutine delayedRestart = new CallInBackgroundCoroutine(250L, rcRunnable, null);
		DeviceUtils.launch(defSpec, ThemeSpecs.tertiarySpec, null, delayedRestart, 2);
	}

	/**
	 * A failed restore posts value -1, which is ignored here, so no restart happens. On success,
	 * the user profile is restored and running rules are reset before the restart event is posted.
	 */
	public void onEventMainThread(DispatcherHolder.ElementHolder e) {
		if (e.value < 0) {
			return;
		}

		final Random random = CoreApp.random;
		final Context ctx = (CoreApp) BaseApp.getInstance();

		final RuleManager rMgr = RuleManager.ProfileRegistryHolder.INSTANCE;
		ProfileManager.SingletonHolder.INSTANCE.restoreUserProfile();
		rMgr.resetRunning();

		// "lupdt" is set to 0 in both the profile and rule preference files.
		PrefsEditorUtil.applyEdits(ctx.getSharedPreferences("prof_mgr_pref", Context.MODE_PRIVATE).edit()
				.putLong("lupdt", 0L));
		PrefsEditorUtil.applyEdits(ctx.getSharedPreferences("rule_mgr_pref", Context.MODE_PRIVATE).edit()
				.putLong("lupdt", 0L));

		EventBusHolder.Holder.bus.post(new RestartEvent());
	}

	/**
	 * A null intent and unknown actions are ignored.
	 */
	@Override
	public final void onHandleIntent(Intent i) {
		if (i == null) {
			return;
		}
		final String action = i.getAction();

		if (backupAction.equals(action)) {
			performBackup(this, false);
		} else if (restoreAction.equals(action)) {
			// A missing uri, an unresolvable source or missing permission returns before any event
			// is posted, so subscribers see no start or end.
			final Uri backupUri = IntentCompat.getParcelableExtra(i, "uri", Uri.class);
			if (backupUri == null) {
				return;
			}
			final DocumentSource source = DocumentSource.fromUri(this, backupUri);
			if (source == null) {
				return;
			}

			if (!PrefWnd.isAndroidQOrLater() && source.exists() &&
					!RuntimePermissionsWnd.hasStoragePermissions(this)) {
				return;
			}
			final EventBus bus = EventBusHolder.Holder.bus;
			if (DispatcherHolder.startEvent == null) {
				DispatcherHolder.startEvent = new DispatcherHolder.StartEvent();
			}
			bus.post(DispatcherHolder.startEvent);
			final int rc;
			// The reader is opened, consumed and closed under the lock.
			synchronized (lock) {
				final ConfigDataReader rConfigData = new ConfigDataReader(this, source);
				rc = performRestore(this, rConfigData);
				rConfigData.close();
			}
			// Posts start, then the reused ElementHolder carrying the file count or -1, then end.
			// The success path also records "restore_time".
			if (rc < 0) {
				AppLog.info(this, "error when restoring data from " + source.getName());
				if (DispatcherHolder.elementHolder == null) {
					DispatcherHolder.elementHolder = new DispatcherHolder.ElementHolder();
				}
				final DispatcherHolder.ElementHolder result = DispatcherHolder.elementHolder;
				result.value = -1;
				bus.post(result);
			} else {
				final JsonPrefs.Editor editor = getPrefs(this).new Editor();
				editor.putLong(System.currentTimeMillis(), "restore_time");
				editor.apply();
				AppLog.info(this, rc + " files restored from " + source.getName());
				if (DispatcherHolder.elementHolder == null) {
					DispatcherHolder.elementHolder = new DispatcherHolder.ElementHolder();
				}
				final DispatcherHolder.ElementHolder result = DispatcherHolder.elementHolder;
				result.value = rc;
				bus.post(result);
			}
			if (DispatcherHolder.endEvent == null) {
				DispatcherHolder.endEvent = new DispatcherHolder.EndEvent();
			}
			bus.post(DispatcherHolder.endEvent);
		} else {
			return;
		}
	} // onHandleIntent

	/**
	 * Works in two phases. First, every "file#" entry is extracted into ".bl_restore_tmp" under
	 * the files dir, and any failed or outside-path entry aborts with -1. Then each file is moved
	 * to the same relative path under the app data dir, the parent of the files dir. For example,
	 * "file#sub/a" goes to "<files>/.bl_restore_tmp/sub/a" and then "<appdata>/sub/a". Returns the
	 * number of files placed.
	 */
	public static int performRestore(Context ctx, ConfigDataReader rConfigData) {
		if (rConfigData.invalid) {
			return (-1);
		}
		final File dataDir = ctx.getFilesDir();
		final File appDxDir = dataDir.getParentFile();
		final File rRestoreDir = new File(dataDir, ".bl_restore_tmp");
		boolean failed = false;

		do {
			// cleanup previous tmp dir
			if (rRestoreDir.exists()) {
				// Leftovers from an earlier interrupted run are removed first.
				FileUtils.deleteRecursively(rRestoreDir);
			}
			rRestoreDir.mkdirs();
			if (!rRestoreDir.exists() || !rRestoreDir.canRead()) {
				return (-1);
			}

			final List<File> rRestoreFiles = new ArrayList<>();
			final List<File> finalFiles = new ArrayList<>();

			final byte[] buf = new byte[1024];

			// process the entries in the backup data stream
			while (rConfigData.moveToNext()) {
				final String key = rConfigData.key;
				// Only keys with the "file#" prefix carry files; all others are skipped.
				if (!key.startsWith("file#")) {
					continue;
				}
				final String name = key.substring("file#".length());

				File rRestoreFile = new File(rRestoreDir, name);
				final File finalFile = new File(appDxDir, name);
				// Both the temporary and the final path must resolve inside their directories. A
				// name like "../x" fails this check and aborts the whole restore.
				if (!isWithinDir(rRestoreDir, rRestoreFile) || !isWithinDir(appDxDir, finalFile)) {
					failed = true;
					break;
				}
				final File parentDir = rRestoreFile.getParentFile();
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}

				int count = 0;
				boolean restoreFailed = false;

				BufferedOutputStream baos = null;
				do {
					try {
						baos = new BufferedOutputStream(new FileOutputStream(rRestoreFile));
						for (; ; ) {
							// The current entry is copied in chunks of up to 1024 bytes until read
							// returns zero or less.
							final int read = rConfigData.read(buf, buf.length);
							if (read <= 0) {
								break;
							}
							baos.write(buf, 0, read);
							count += read;
						}
						baos.flush();
					} catch (Exception e2) {
						restoreFailed = true;
					} finally {
						if (baos != null) {
							FileUtils.closeQuietly(baos);
						}
					}
				} while (false);

				// One failed entry fails everything, so no file reaches the data dir unless all
				// entries were extracted.
				if (!restoreFailed && count >= 0) {
					rRestoreFiles.add(rRestoreFile);
					finalFiles.add(finalFile);
				} else {
					failed = true;
					break;
				}
			} // for each backup data stream

			if (failed) {
				break;
			}

			int restored = 0;
			long lastest = Long.MIN_VALUE;
			for (int i = 0, end = rRestoreFiles.size(); i < end; ++i) {
				final File rRestoreFile = rRestoreFiles.get(i);
				File finalFile = finalFiles.get(i);
				final File finalParent = finalFile.getParentFile();
				if (finalParent != null && !finalParent.exists()) {
					finalParent.mkdirs();
				}

				// An existing target that cannot be deleted is skipped without failing. It is
				// simply left out of the count.
				if (finalFile.exists() && !finalFile.delete()) {
					continue;
				}
				// Rename can fail, for example across filesystems, so a copy is tried next. If
				// both fail the file is skipped.
				if (!rRestoreFile.renameTo(finalFile)) {
					if (!FileUtils.copyFile(rRestoreFile, finalFile)) {
						continue;
					}
				}
				final long lastModified = finalFile.lastModified();
				if (lastest < lastModified) {
					lastest = lastModified;
				}
				++restored;
			}

			// The temporary directory is removed on both success and failure.
			FileUtils.deleteRecursively(rRestoreDir);
			return (restored);
		} while (false);

		FileUtils.deleteRecursively(rRestoreDir);
		return (-1);
	} // performRestore

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator keeps "/a/bc" from
	 * matching base "/a/b". The base itself does not count as inside. A null base means the
	 * current directory, and an IOException gives false.
	 */
	private static boolean isWithinDir(@Nullable File base, @NonNull File file) {
		try {
			final String basePath = (base != null ? base : new File("")).getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
} // LocalStorageBackupAgentSrvc
