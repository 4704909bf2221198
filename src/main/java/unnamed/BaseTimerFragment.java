/*
 * Abstract fragment base that keeps a restored flag, an auto-start flag and three counters across
 * recreation. It writes them under class-qualified keys in onSaveInstanceState and reads them back
 * in onCreate. Subclasses supply the adapter factory and the validity check. onActivityCreated
 * calls isValid and requireContext before it tests the restored flag.
 */
package unnamed;

import android.os.BaseBundle;
import android.os.Bundle;

public abstract class BaseTimerFragment extends BaseResultFragment {
	public static final String KEY_ALARM_FLAG;
	public static final String KEY_AUTO_START;
	public static final String KEY_COUNT_A;
	public static final String KEY_COUNT_B;
	public static final String KEY_COUNT_C;
	public static final String KEY_RESTORED;
	public boolean autoStart;
	public int countA;
	public int countB;
	public int countC;
	public boolean restored;

	static {
		// Prefixing each key with the class name keeps these entries apart from other keys in the
		// same Bundle.
		String name = BaseTimerFragment.class.getName();
		KEY_AUTO_START = name.concat(".al");
		KEY_RESTORED = name.concat(".ai");
		KEY_COUNT_A = name.concat(".ar");
		KEY_COUNT_B = name.concat(".ae");
		KEY_COUNT_C = name.concat(".aar");
		KEY_ALARM_FLAG = name.concat(".alaoac");
	}

	public BaseTimerFragment() {
		// This runs the abstract factory during construction, before any subclass field
		// initializers, so an override must not depend on its own class's fields.
		createAdapter();
	}

	public abstract ItemAdapter createAdapter();

	public abstract boolean isValid();

	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		isValid();
		requireContext();
		if (!this.restored) {
			throw null;
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// All five fields are reset first, so a creation without saved state starts from false and
		// 0 rather than from earlier values.
		this.restored = false;
		this.autoStart = false;
		this.countA = 0;
		this.countB = 0;
		this.countC = 0;
		if (bundle != null) {
			this.restored = bundle.getBoolean(KEY_RESTORED, false);
			this.autoStart = bundle.getBoolean(KEY_AUTO_START, false);
			this.countA = bundle.getInt(KEY_COUNT_A, 0);
			this.countB = bundle.getInt(KEY_COUNT_B, 0);
			this.countC = bundle.getInt(KEY_COUNT_C, 0);
		}
		BaseBundle baseBundle = getArguments();
		if (baseBundle != null) {
			baseBundle.getBoolean(KEY_ALARM_FLAG, true);
			throw null;
		}
	}

	public final void 鐶() {
		requireActivity();
		throw null;
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		// Must write the same keys that onCreate reads back. KEY_ALARM_FLAG is read from the arguments,
		// not from saved state.
		bundle.putBoolean(KEY_RESTORED, this.restored);
		bundle.putBoolean(KEY_AUTO_START, this.autoStart);
		bundle.putInt(KEY_COUNT_A, this.countA);
		bundle.putInt(KEY_COUNT_B, this.countB);
		bundle.putInt(KEY_COUNT_C, this.countC);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
