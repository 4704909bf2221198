package com.lorsaza.gphone.base.widget.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A radio group laid out as a ConstraintLayout: of the RadioButtons inside it (at any depth), at
 * most one is checked. checkedId is the checked button's id, View.NO_ID when none is.
 */
public class blRadioGroup extends ConstraintLayout {
	public interface OnCheckedChangeListener {
		/**
		 * fromUser is false when the change came from check().
		 */
		void onCheckedChanged(blRadioGroup group, int checkedId, boolean fromUser);
	}

	public int checkedId = View.NO_ID;
	public OnCheckedChangeListener listener;
	private boolean m_bChecking;

	private final CompoundButton.OnCheckedChangeListener m_buttonListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (m_bChecking || !isChecked) {
				return;
			}
			setChecked(button.getId(), true);
		}
	};

	public blRadioGroup(Context context) {
		super(context);
	}

	public blRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public blRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onViewAdded(View view) {
		super.onViewAdded(view);
		attachButtons(view);
	}

	/**
	 * Checks the RadioButton with this id and unchecks the others; View.NO_ID unchecks all.
	 */
	public final void check(int id) {
		attachButtons(this);
		setChecked(id, false);
	}

	private void setChecked(int id, boolean fromUser) {
		m_bChecking = true;
		try {
			setCheckedRecursive(this, id);
		} finally {
			m_bChecking = false;
		}
		if (checkedId != id) {
			checkedId = id;
			if (null != listener) {
				listener.onCheckedChanged(this, id, fromUser);
			}
		}
	}

	private static void setCheckedRecursive(ViewGroup parent, int id) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			final View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setChecked(id != View.NO_ID && child.getId() == id);
			} else if (child instanceof ViewGroup) {
				setCheckedRecursive((ViewGroup) child, id);
			}
		}
	}

	private void attachButtons(View view) {
		if (view instanceof RadioButton) {
			final RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(m_buttonListener);
			if (button.isChecked() && button.getId() != checkedId) {
				setChecked(button.getId(), false);
			}
		} else if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachButtons(group.getChildAt(i));
			}
		}
	}
}
