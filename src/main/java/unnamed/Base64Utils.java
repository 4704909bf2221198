package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.util.Base64;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * Small shared helpers: Base64 text, lazily found views of fragments and dialogs, the default
 * Bluetooth adapter, Collection.toArray(T[]) and a new coroutine mutex.
 */
public final class Base64Utils {
    /** The flags decode(byte[], int, int) callers pass: plain Base64 with line breaks allowed. */
    public static final int defaultOptions = Base64.DEFAULT;

    private Base64Utils() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, defaultOptions);
    }

    /** Decodes the first len bytes of input; invalid Base64 throws Base64DecodeException. */
    public static byte[] decode(byte[] input, int len, int flags) {
        try {
            return Base64.decode(input, 0, len, flags);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodeException(e);
        }
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, defaultOptions);
    }

    /** A fragment's view with the given id, looked up on first use. */
    public static LazyFragmentView lazyView(int id) {
        return new LazyFragmentView(new FragmentArgument(id));
    }

    /** A dialog fragment's view with the given id, looked up on first use. */
    public static LazyDialogFragmentView viewById(int id) {
        return new LazyDialogFragmentView(new DialogViewFinder(id));
    }

    public static LazyDialogFragmentView bindView(int id) {
        return viewById(id);
    }

    /** The device's Bluetooth adapter, or null when it has none. */
    @SuppressWarnings("deprecation")
    public static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Collection.toArray(T[]): fills array when it is large enough (null after the last element),
     * otherwise a new array of the same component type.
     */
    public static Object[] collectionToArray(Collection<?> collection, Object[] array) {
        int size = collection.size();
        Object[] result = array.length >= size ? array
                : (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        Iterator<?> it = collection.iterator();
        int i = 0;
        while (i < size && it.hasNext()) {
            result[i++] = it.next();
        }
        if (result.length > i) {
            result[i] = null;
        }
        return result;
    }

    public static Mutex newMutex() {
        return MutexKt.Mutex(false);
    }
}
