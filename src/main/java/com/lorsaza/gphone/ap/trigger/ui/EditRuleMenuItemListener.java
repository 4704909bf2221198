/*
 * Handles the popup menu for one condition row in the rule editor, holding the window, the
 * condition, the row's anchor view and its position. Edit passes control to
 * EditRuleWnd.selectConditionItem. Copy appends a duplicate to the same rule, copy-to opens a
 * dialog for choosing another rule, and delete removes the row. Unrecognised item ids return false
 * so the menu is not consumed.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lorsaza.gphone.aprofile.R;

import org.json.JSONObject;

import unnamed.AutoRuleDialog;
import unnamed.ConditionBase;
import unnamed.DialogHelper;

public final class EditRuleMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	public final EditRuleWnd wnd;
	public final ConditionBase rule;
	public final View anchorView;
	public final int position;

	public EditRuleMenuItemListener(EditRuleWnd wnd, ConditionBase rule, View anchor,
			int position) {
		this.wnd = wnd;
		this.rule = rule;
		this.anchorView = anchor;
		this.position = position;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_edit) {
			EditRuleWnd.selectConditionItem(wnd, rule, anchorView, position);
			return true;
		} else if (itemId == R.id.menu_copy) {
			copyCondition(rule);
			return true;
		} else if (itemId == R.id.menu_copy_to) {
			copyToRule(rule);
			return true;
		} else if (itemId == R.id.menu_delete) {
			deleteRule(position);
			return true;
		}
		return false;
	}

	private void copyCondition(ConditionBase rule) {
		// The duplicate comes from a JSON round trip through the condition's own fromJson. It is
		// then appended to the window's rule, and the rule is marked dirty.
		ConditionBase rule2 = rule.fromJson(rule.toJson());
		wnd.rule.addCond(rule2);
		wnd.rule.dirty = true;
		// reload
		wnd.conditionsAdapter.reload();
		// select last one
		int count = wnd.conditionsList.getCount();
		// Selects the final list row, for example index 4 when there are 5 rows; an empty list
		// selects nothing.
		if (count >= 1) {
			wnd.conditionsList.setSelection(count - 1);
		}
	}

	private void deleteRule(int position) {
		// Removes the adapter item at the stored position, then refreshAll redraws the window.
		wnd.conditionsAdapter.removeItem(position);
		wnd.refreshAll();
	}

	private void copyToRule(ConditionBase rule) {
		// copy to
		long myRuleId = wnd.rule.id;
		JSONObject json = rule.toJson();
		// A null JSON from toJson opens no dialog. The condition text goes under "c", the same key
		// EditRuleResultListener reads from the "a" bundle of the result.
		if (null != json) {
			Bundle args = new Bundle();
			args.putString("c", json.toString());
			args.putBoolean(AutoRuleDialog.cancelKey, true);
			// the current rule is excluded from the targets
			args.putLongArray(AutoRuleDialog.excludedRulesKey, new long[] {myRuleId});
			// This tag string equals EditRuleWnd.CopyToRuleDialog.class.getName(), the value
			// EditRuleResultListener compares requestKey against.
			DialogHelper.showFragment(wnd, EditRuleWnd.CopyToRuleDialog.class,
					"com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd$CopyToRuleDialog", args);
		}
	}

}
