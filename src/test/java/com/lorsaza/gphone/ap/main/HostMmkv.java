package com.lorsaza.gphone.ap.main;

import android.content.Context;
import android.os.Parcelable;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MMKV's native storage engine, which the host JVM can't load (libmmkv.so is built for Android): opening
 * a store creates its file under its root dir, as the engine does, and its keys and
 * values are kept in memory for the test's JVM under that file's path. The library's Java side stays;
 * initialize still loads the library through the caller's LibLoader.
 */
@Implements(MMKV.class)
public class HostMmkv {
	private static final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<>();
	private static String rootDir;
	private String mmapId;
	private Map<String, Object> values;

	@Implementation
	protected static String initialize(Context context, String root, MMKV.LibLoader loader, MMKVLogLevel level, MMKVHandler handler) {
		if (loader != null) loader.loadLibrary("mmkv");
		else System.loadLibrary("mmkv");
		return rootDir = root;
	}

	/** A store outside the root dir is named by the MD5 of "dir/id", in lowercase hex; that name is its id too. */
	@Implementation
	protected static MMKV mmkvWithID(String mmapId, String rootPath) throws Exception {
		if (rootDir == null) throw new IllegalStateException("MMKV is not initialized");
		String dir = rootPath != null ? rootPath : rootDir;
		String id = dir.equals(rootDir) ? mmapId : String.format("%032x",
				new BigInteger(1, MessageDigest.getInstance("MD5").digest((dir + "/" + mmapId).getBytes(StandardCharsets.UTF_8))));
		File file = new File(dir, id);
		file.getParentFile().mkdirs();
		file.createNewFile();
		MMKV mmkv = ReflectionHelpers.callConstructor(MMKV.class, ClassParameter.from(long.class, 0L));
		HostMmkv store = Shadow.extract(mmkv);
		store.mmapId = id;
		store.values = stores.computeIfAbsent(file.getPath(), k -> new ConcurrentHashMap<>());
		return mmkv;
	}

	@Implementation
	protected String mmapID() {
		return mmapId;
	}

	private boolean put(String key, Object value) {
		if (value == null) values.remove(key);
		else values.put(key, value);
		return true;
	}

	@Implementation protected boolean encode(String key, boolean value) { return put(key, value); }
	@Implementation protected boolean encode(String key, int value) { return put(key, value); }
	@Implementation protected boolean encode(String key, long value) { return put(key, value); }
	@Implementation protected boolean encode(String key, float value) { return put(key, value); }
	@Implementation protected boolean encode(String key, double value) { return put(key, value); }
	@Implementation protected boolean encode(String key, String value) { return put(key, value); }
	@Implementation protected boolean encode(String key, Set<String> value) { return put(key, value == null ? null : new HashSet<>(value)); }
	@Implementation protected boolean encode(String key, byte[] value) { return put(key, value == null ? null : value.clone()); }
	@Implementation protected boolean encode(String key, Parcelable value) { return put(key, value); }

	@Implementation
	protected String decodeString(String key) {
		Object v = values.get(key);
		return v instanceof String ? (String) v : null;
	}

	@Implementation
	protected int decodeInt(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	@Implementation
	protected long decodeLong(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0L;
	}

	@Implementation
	protected boolean decodeBool(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}

	@Implementation
	protected boolean containsKey(String key) {
		return values.containsKey(key);
	}

	@Implementation
	protected String[] allKeys() {
		return values.keySet().toArray(new String[0]);
	}

	@Implementation
	protected long count() {
		return values.size();
	}

	@Implementation
	protected void removeValuesForKeys(String[] keys) {
		for (String key : keys) values.remove(key);
	}

	@Implementation
	protected void clearAll() {
		values.clear();
	}

	/** Written at once: nothing is left to flush. */
	@Implementation
	protected void async() {
	}
}
