/*
 * Static helpers that switch the flashlight through one shared controller and build lists of blink
 * timings.
 */
package unnamed;

import com.lorsaza.gphone.ap.util.flashlight.FlashlightControllerV23;

import java.util.ArrayList;

public final class FlashlightHelper {
	
	public static final class FlashlightHolder {
		/**
		 * Built only when the nested holder class is first touched, so the controller is created
		 * on the first setFlashlight call.
		 */
		public static final FlashlightControllerV23 controller = new FlashlightControllerV23();
	}
	
	public static Boolean supported;
	
	/**
	 * Synchronized so concurrent callers switch the shared controller one at a time.
	 */
	public static synchronized void setFlashlight(final boolean on) {
        FlashlightHolder.controller.setFlashlight(on);
    }
    
    /**
     * Example: count 2 and loop 0 give [500, 300, 500, 1000]; loop 1 or more appends -1, and count
     * 0 gives an empty list or just [-1].
     */
    public static ArrayList<Integer> buildBlinkPattern(final int loop, final int count) {
    	final ArrayList<Integer> pattern = new ArrayList<Integer>();
    	for (int i = 0; i < count; ++i) {
    		pattern.add(Integer.valueOf(500));
    		pattern.add(Integer.valueOf((i == (count - 1)) ? 1000 : 300));
    	}
    	if (loop >= 1) {
    		pattern.add(Integer.valueOf(-1));
    	}
    	
    	return pattern;
    }
}
