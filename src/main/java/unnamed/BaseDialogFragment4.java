/*
 * Base dialog fragment that reads a tag string from its arguments in onCreate and posts it on the
 * shared event bus twice: as a DialogCloseEvent when the dialog is cancelled, and as a TextWrapper
 * when the fragment is destroyed, before super.onDestroy runs.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

public abstract class BaseDialogFragment4 extends BaseDialogFragment2 {
	private static final String apndStr = BaseDialogFragment4.class.getName();
	/**
	 * The keys are prefixed with the class's full name, for example
	 * "unnamed.BaseDialogFragment4.f" for KEY_FIELD.
	 */
	public static final String KEY_TYPE = apndStr + ".t", KEY_FIELD = apndStr + ".f", KEY_ACTION = apndStr + ".a";
	public String dialogTag;

	@Override
	public final void onCancel(DialogInterface dialog) {
		final String tg = dialogTag;
		DialogCloseEvent evtParam = new DialogCloseEvent(tg == null ? null : tg);
		// dialogTag is null until onCreate has run.
		EventBusHolder.Holder.INSTANCE.post(evtParam);
	}

	@Override
	public void onDestroy() {
		final String tg = dialogTag;
		TextWrapper evtParam = new TextWrapper(tg == null ? null : tg);
		EventBusHolder.Holder.INSTANCE.post(evtParam);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = requireArguments();
		bundle.getCharSequence(KEY_TYPE, "");
		// requireArguments throws if no arguments were set, and a missing KEY_FIELD yields an
		// empty tag rather than null.
		dialogTag = bundle.getString(KEY_FIELD, "");
	}
}
