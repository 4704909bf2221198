/*
 * Fragment that edits an operator-name condition: onActivityCreated takes the condition from the
 * host ConfigConditionWnd and fills the negate checkbox and the keywords button, the button opens
 * a keyword list editor, and onActivityResult stores the returned keywords as both a list and an
 * alternation pattern. saveConfig then copies the checkbox state back and marks the fragment
 * changed. onCreateView must run before onActivityCreated, because the latter writes to the views
 * it binds.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.wnd.EditKeywordListWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

public final class OperatorNameCondFragment extends BaseCondFrg implements View.OnClickListener {
	public static final int DEFAULT_VALUE = 0;

	public CheckBox notLogicCheckBox;
	public Button keywordsButton;
	public OperatorNameCondition condition;

	@Override
	public final void onClick(final View view) {
		if (view.getId() == this.keywordsButton.getId()) {
			// Hands the editor the current names list, which is null when no keywords are set.
			EditKeywordListWnd.launchForResult(this, this.condition.names);
		}
	}

	@Override
	public final void saveConfig() {
		this.condition.negated = this.notLogicCheckBox.isChecked();
		// Only the negate flag is copied here, because names and namePattern are written into the
		// shared condition as soon as the editor returns.
		this.changed = true;
	}

	@Override
	public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
		final View inflate = layoutInflater.inflate(R.layout.config_operator_name_cond_frg, viewGroup, false);
		this.notLogicCheckBox = ViewFinder.findView(inflate, R.id.not_logic);
		(this.keywordsButton = ViewFinder.findView(inflate, R.id.keywords)).setOnClickListener((View.OnClickListener) this);
		return inflate;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 100 is consumed here and never forwarded to super, even when the result is
		// not RESULT_OK; any other code goes to the superclass.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList stringArrayListExtra = intent.getStringArrayListExtra(EditKeywordListWnd.EXTRA_KEYWORDS);
				final OperatorNameCondition operatorNameCondition = this.condition;
				// A missing or empty list clears both fields to null, so the button shows "not
				// specified" rather than an empty pattern; names and namePattern are always
				// assigned together.
				if (stringArrayListExtra != null && stringArrayListExtra.size() != 0) {
					operatorNameCondition.names = new ArrayList<>(stringArrayListExtra);
					operatorNameCondition.namePattern = DeviceUtils2.buildAlternationPattern(stringArrayListExtra);
				} else {
					operatorNameCondition.names = null;
					operatorNameCondition.namePattern = null;
				}
				TextView view = this.keywordsButton;
				OperatorNameCondition current = this.condition;
				Context context = BaseApp.getInstance();
				ArrayList<String> list = current.names;
				view.setText(list == null ? context.getString(R.string.not_specified) : TextFormatter.joinLimited(list));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The condition is the very object held by the host activity, so every edit in this
		// fragment changes the host's copy directly.
		this.condition = (OperatorNameCondition) ((ConfigConditionWnd) this.getHostActivity()).condition;
		this.notLogicCheckBox.setChecked(this.condition.negated);
		TextView view = this.keywordsButton;
		OperatorNameCondition current = this.condition;
		Context context = BaseApp.getInstance();
		ArrayList<String> list = current.names;
		view.setText(list == null ? context.getString(R.string.not_specified) : TextFormatter.joinLimited(list));
	}
}
