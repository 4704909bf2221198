/*
 * Opens and caches MMKV storage instances and records which ones fail. The constructor runs once
 * through SingletonHolder. It loads the native library with a custom loader and installs a log
 * callback that ORs each reported level into failureFlags for the matching instance. getOrCreate
 * caches handles under a key built by buildKey and marks a failed open with bit 1, so later calls
 * return null without retrying. The instance map, the flags and the default ids are read and
 * written under the lock on instances, and libraryLoaded is read and written under the class lock.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import androidx.collection.MutableObjectIntMap;
import androidx.collection.MutableScatterMap;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import kotlin.jvm.functions.Function2;

public final class MmkvStore {

  // key -> MmkvHandle
  public static final MutableScatterMap<String, MmkvHandle> instances = new MutableScatterMap<>();

  /**
   * Set on the first getRootDir call and reused afterwards.
   */
  public static String rootDir;

  public static final class SingletonHolder {
    public static final MmkvStore instance = new MmkvStore();
  }

  /**
   * Holds the id and path getOrCreate most recently tried to open. The logger and displayName fall
   * back to them when an id has no cached handle yet, for example while that open call is still
   * running.
   */
  public String defaultMmapId;
  public String defaultRootPath;
  public static boolean libraryLoaded;
  public boolean initialized;
  // key -> flags
  public static final MutableObjectIntMap<String> failureFlags = new MutableObjectIntMap<>();

  public MmkvStore() {
    final BaseApp app = BaseApp.getInstance();

    synchronized (instances) {
      initialized = false;

      final MmkvLogger logger = new MmkvLogger() {
        @Override
        public final void log(int level, String mm_id) {
          if (TextUtils.isEmpty(mm_id)) {
            return;
          }

          synchronized (instances) {
            MmkvHandle mh = findByMmapId(mm_id);
            final String mmapId;
            final String rootPath;

            if (mh != null) {
              mmapId = mh.mmapId;
              rootPath = mh.rootPath;
            } else {
              mmapId = defaultMmapId;
              rootPath = defaultRootPath;
            }
            final String key = buildKey(mmapId, rootPath);
            // Flags only accumulate. For example, existing flags 1 plus level 2 become 3.
            failureFlags.set(key, level | failureFlags.getOrDefault(key, 0));
          }
        }
      };

      final MMKV.LibLoader libLoader = new MMKV.LibLoader() {
        public final void loadLibrary(String libName) {
          try {
            // The requested libName is ignored and the "mmkv" library is always loaded.
            System.loadLibrary("mmkv");
            synchronized (instances) {
              initialized = true;
            }
            synchronized (MmkvStore.class) {
              libraryLoaded = true;
            }
          } catch (Throwable t) {
            BaseApp.reportException(null, t);
            // The constructor's catch below absorbs this error, so initialized stays false and
            // getOrCreate reports a failure instead.
            throw new ExceptionInInitializerError(t);
          }
        }
      };

      try{
        MMKV.initialize(app, getRootDir(app), libLoader, MMKVLogLevel.LevelInfo, logger);
      } catch (ExceptionInInitializerError e) {
        // do nothing
      }

      // The message is logged only once the app object exists.
      if (!initialized) {
        if (BaseApp.isCreated()) {
          BaseApp.getInstance().logMessage("failed to load libmmkv.so");
        }
      }
    }
  }

  // key = rootPath/mm_id
  public static String buildKey(String mmapId, String rootPath) {
    // A non-default root becomes a prefix: ("cfg", "/data/x") gives "/data/x/cfg". A null or
    // default root gives just "cfg".
    if (rootPath != null && !rootPath.equals(getRootDir(BaseApp.getInstance()))) {
      return StringUtils.join(rootPath, "/", mmapId);
    } else {
      return mmapId;
    }
  }

  public static String getRootDir(ContextWrapper cw) {
    if (rootDir == null) {
      synchronized (instances) {
        // The app's private "mmkv" directory is the default root for every instance.
        File dir1 = cw.getDir("mmkv", Context.MODE_PRIVATE);
        rootDir = dir1.getAbsolutePath();
      }
    }
    return rootDir;
  }

  public static boolean isLibraryLoaded() {
    synchronized (MmkvStore.class) {
      return libraryLoaded;
    }
  }

  public static MmkvHandle findByMmapId(String mmapId) {
    // Linear scan that compares against each MMKV's own id. Callers in this class hold the
    // instances lock while calling it.
    for (MmkvHandle mh : (Collection<MmkvHandle>) (Collection) instances.new MapWrapper().values()) {
      if (mh.mmkv.mmapID().equals(mmapId)) {
        return mh;
      }
    }
    return null;
  }

  public static MmkvHandle getOrCreate(String mmapId, String rootPath) {
    synchronized (instances) {
      final String key = buildKey(mmapId, rootPath);
      MmkvHandle mh = instances.get(key);
      if (mh != null) {
        return mh;
      }

      int flag = failureFlags.getOrDefault(key, 0);
      // bit 1: creating this mmkv failed before
      if ((flag & 1) == 1) {
        return null;
      }

      Throwable ex;
      MmkvStore ms = null;
      try {
        // The first read of the holder runs the constructor, which initialises the library. A
        // Throwable from that is caught below and reported.
        ms = SingletonHolder.instance;
        mh = null;
        Throwable openError = null;
        if (ms.initialized) {
          // These are set before opening so that log callbacks fired during mmkvWithID are charged
          // to this key.
          ms.defaultMmapId = mmapId;
          ms.defaultRootPath = rootPath;

          try {
            MMKV mmkv = MMKV.mmkvWithID(mmapId, rootPath);
            mh = new MmkvHandle(mmkv, mmapId, rootPath != null ? rootPath : getRootDir(BaseApp.getInstance()));
          } catch (Exception e) {
            openError = e;
          }
        }
        // Bit 1 is added on failure. A successful open leaves the existing flags unchanged.
        failureFlags.set(key, failureFlags.getOrDefault(key, 0) | (mh != null ? 0 : 1));
        if (mh != null) {
          instances.set(key, mh);
          return mh;
        }
        ex = openError;
      } catch (Throwable e) {
        ex = e;
      }
      // This message is reported only when no exception was captured, for example when the library
      // never loaded.
      String msg = "Failed to create mmkv for " + mmapId + ", load .so " + (ms != null && ms.initialized ? "ok" : "fail") + ", app created=" + BaseApp.isCreated();
      BaseApp.reportException(null, ex == null ? new Exception(msg) : ex);
      return null;
    }
  }

  /**
   * Shows the resolved id alongside the queried one when they differ. For query "a" with resolved
   * id "b" it returns "b(a)", and for an empty query it returns "null".
   */
  public static String displayName(MmkvStore store, String mmapId) {
    if (TextUtils.isEmpty(mmapId)) {
      return "null";
    }
    String str;
    synchronized (instances) {
      MmkvHandle mh = findByMmapId(mmapId);
      final String mmapIdReal;

      if (mh != null) {
        mmapIdReal = mh.mmapId;
      } else {
        mmapIdReal = store.defaultMmapId;
      }
      if (mmapIdReal == null || mmapIdReal.equals(mmapId)) {
        str = mmapId;
      } else {
        str = mmapIdReal + "(" + mmapId + ")";
      }
    }
    return str;
  }

  /**
   * Returns keys whose flags contain every requested bit. It returns null, not an empty list, when
   * there are no flags or no key matches.
   */
  public static ArrayList<String> findKeysWithFlags(final int flags) {
    synchronized (instances) {
      if (failureFlags.getSize() == 0) {
        return null;
      }
      final ArrayList<String> result = new ArrayList<>();
      failureFlags.forEach(new Function2() {
        @Override
        public final Object invoke(Object o, Object o1) {
          String key = (String) o;
          Integer value = (Integer) o1;
          final int iv = value != null ? value : 0;
          if ((iv & flags) == flags) {
            result.add(key);
          }
          return null;
        }
      });
      if (result.size() == 0) {
        return null;
      }
      return result;
    }
  }
}
