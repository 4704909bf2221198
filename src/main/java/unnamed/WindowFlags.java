/*
 * Static wrappers that make three dummy windows turn the screen on and show over the lock screen,
 * plus a factory for DelegateLastClassLoader. warmUp does nothing.
 */
package unnamed;

import com.lorsaza.gphone.ap.wnd.OpenScreenDummyWnd;
import com.lorsaza.gphone.ap.wnd.ScreenFlashWnd;
import com.lorsaza.gphone.ap.wnd.SetVolumeDummyWnd;

import dalvik.system.DelegateLastClassLoader;

public final class WindowFlags {
    public static void warmUp() {}

    public static void turnOnScreenForOpen(OpenScreenDummyWnd wnd) {
        wnd.setTurnScreenOn(true);
    }

    public static void showOverLockForOpen(OpenScreenDummyWnd wnd) {
        wnd.setShowWhenLocked(true);
    }

    public static void turnOnScreenForFlash(ScreenFlashWnd wnd) {
        wnd.setTurnScreenOn(true);
    }

    public static void showOverLockForFlash(ScreenFlashWnd wnd) {
        wnd.setShowWhenLocked(true);
    }

    public static void turnOnScreenForVolume(SetVolumeDummyWnd wnd) {
        wnd.setTurnScreenOn(true);
    }

    public static void showOverLockForVolume(SetVolumeDummyWnd wnd) {
        wnd.setShowWhenLocked(true);
    }
    
    /**
     * The returned loader searches dexPath before asking the parent, the reverse of the usual
     * parent-first order.
     */
    public static DelegateLastClassLoader createClassLoader(String dexPath, ClassLoader parent) {
		return new DelegateLastClassLoader(dexPath, parent);
	}
    
}
