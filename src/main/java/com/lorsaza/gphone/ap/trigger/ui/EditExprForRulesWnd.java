/*
 * Activity that edits whether a rule is decided by a custom logical expression over its
 * conditions, and the text of that expression. It loads the rule by id and finishes at once if the
 * id is 0 or the rule is not found; later callbacks check rule for null for that reason. A hint
 * lists the operators, the constants and one variable name per condition with that condition's
 * title. Validation runs ExprEvaluator against the condition count, and only when the switch is
 * on. The back callback stays enabled while that check fails, and onPause writes any change back
 * to the rule and posts it on the EventBus.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.lorsaza.gphone.ap.expreval.ExprEvaluator;
import com.lorsaza.gphone.ap.expreval.ExprVariables;
import com.lorsaza.gphone.aprofile.R;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.Checker;
import unnamed.ConditionBase;
import unnamed.EventBusHolder;
import unnamed.ExprRulesCheckListener;
import unnamed.ExprRulesClickListener;
import unnamed.ExprTextWatcher;
import unnamed.ExpressionEvaluatorException;
import unnamed.InterstitialManager;
import unnamed.ListGroupView;
import unnamed.NativeAdHolder;
import unnamed.Profile;
import unnamed.ProfileHolder;
import unnamed.RiconSwitchHolder;
import unnamed.RuleManager;
import unnamed.TextFormatter;

public final class EditExprForRulesWnd extends AppBaseWnd implements InterstitialManager.Listener {
    public static final String TAG = "EditExprForRulesWnd";
    /**
     * Extra key for the rule id; 0 counts as absent.
     */
    public static final String ruleIdExtra = EditExprForRulesWnd.class.getName() + ".rid";
    public RiconSwitchHolder enableSwitch;
    public ListGroupView exprField;
    public TextView hintView;
    public TextView checkResultView;
    public Button checkButton;
    public Profile rule;
    public OnBackPressedCallback backCallback;

    @Override
    public NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_expr_for_rules_wnd);
        SetSupportActionBar(R.id.toolbar_top);

        final long ruleId = getIntent().getLongExtra(ruleIdExtra, 0);
        // Finishing and returning here leaves rule null, which the guards in the other callbacks
        // rely on.
        if (ruleId == 0) {
            finish();
            return;
        }
        rule = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(ruleId);
        if (rule == null) {
            finish();
            return;
        }

        ViewGroup topField = (ViewGroup) requireView(R.id.top_field_container);
        // using expr switch
        enableSwitch = new RiconSwitchHolder(this, this, topField, true);
        enableSwitch.setTitle(getString(R.string.bl_enable));
        enableSwitch.setSummary(getString(R.string.cexp_disable));
        enableSwitch.setListener(new ExprRulesCheckListener(this));
        // expression
        exprField = new ListGroupView(this, this, topField);
        exprField.editText.setSingleLine(false);
        exprField.editText.setMinLines(3);
        exprField.editText.setMaxLines(5);
        exprField.editText.setGravity(Gravity.TOP | Gravity.START);

        exprField.setTitle(getString(R.string.conditions_logical_statement));
        // Caps the expression at 500 characters.
        exprField.setMaxLength(500);
        exprField.editText.setMinLines(3);
        exprField.editText.setMaxLines(500);
        exprField.editText.addTextChangedListener(new ExprTextWatcher(this));
        // validate
        checkResultView = (TextView) requireView(R.id.check_result);
        checkButton = (Button) requireView(R.id.check);
        checkButton.setOnClickListener(new ExprRulesClickListener(this));
        // hint
        hintView = (TextView) requireView(R.id.hint);

        // A read-only view of rule.conds, so building the hint cannot change the rule's
        // conditions.
        final List<ConditionBase> condList
                = Collections.unmodifiableList(rule.conds);
        StringBuilder hintSb = new StringBuilder();
        // For two conditions the hint has an operators line, a constants line, a blank line, the
        // range line ending in 2, then two lines pairing each variable name with a condition
        // title.
        hintSb.append(getString(R.string.logical)).append(": NOT == != OR AND\n"
                ).append(getString(R.string.constant)).append(": TRUE FALSE\n\n"
                ).append(getString(R.string.fld_conditions_title)).append(": c1~c"
                ).append(condList.size());
        {
            // Counts from 0, the same index the default expression below passes to indexedName, so
            // hint names match expression names.
            int i = 0;
            for (ConditionBase cond : condList) {
                hintSb.append('\n').append(
                        ExprVariables.indexedName(i)).append(": ").append(cond.getTitle());
                ++i;
            }
        }
        hintView.setText(hintSb.toString());

        final boolean useExpr = rule.useExpression;
        enableSwitch.setCheckedState(useExpr);

        String expression;
        // With no stored expression, all conditions are ANDed in order: three conditions give
        // indexedName(0) AND indexedName(1) AND indexedName(2), and zero conditions give an empty
        // string.
        if (TextUtils.isEmpty(rule.expression)) {
            // all conditions joined with AND
            StringBuilder exprSb = new StringBuilder();
            for (int i = 0, sz = rule.conds.size(); i < sz; ++i) {
                if (i != 0) {
                    exprSb.append(" AND ");
                }
                exprSb.append(ExprVariables.indexedName(i));
            }
            expression = exprSb.toString();
        } else {
            expression = rule.expression;
        }
        exprField.setText(expression);
        // The editor, check button, result and hint are enabled only when the rule already uses an
        // expression.
        exprField.setItemEnabled(useExpr);
        checkButton.setEnabled(useExpr);
        checkResultView.setEnabled(useExpr);
        hintView.setEnabled(useExpr);

        updateBackCallback();
        // The check reports true only for a loaded rule whose enabled expression fails, and it
        // shows the error tip as it validates.
        backCallback = AddOnBackPressedCallback(new Checker() {
            @Override
            public boolean check() {
                return rule != null && !validateIfEnabled(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        ActivityDispatcher.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no rule loaded, the menu item is not handled here.
        if (rule == null) {
            return false;
        }
        // Up navigation is consumed, and the error is shown, while the enabled expression is
        // invalid; otherwise super handles it.
        if (item.getItemId() == android.R.id.home) {
            if (!validateIfEnabled(true)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (rule != null) {
            // Clears the editing flag that onResumeFragments sets on each resume.
            rule.editing = false;
            boolean enabled = enableSwitch.switchView.isChecked();
            String expr = exprField.getText().toString().trim();
            // Marks the rule dirty only when the switch state or the trimmed text differs from
            // what is stored, so an unchanged visit writes nothing.
            if (rule.useExpression != enabled
                    || !TextFormatter.equalsNullable(rule.expression, expr)) {
                rule.useExpression = enabled;
                rule.expression = expr;
                rule.dirty = true;
            }
            rule.saveIfDirty();
            // The ProfileHolder event is posted on each pause, whether or not anything was saved.
            EventBus bus = EventBusHolder.InstanceHolder.bus;
            ProfileHolder event = new ProfileHolder();
            event.profile = rule;
            bus.post(event);
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (rule == null) {
            return;
        }
        rule.editing = true;
        // Ad display and the dispatcher post happen only on the first onResumeFragments call.
        if (GetResumeFragmentsCalledCount() == 1) {
            showAd("/Ad/EditExprForRules");
            ActivityDispatcher.postWithDelay(this);
        }
        updateBackCallback();
    }

    /**
     * Validates without the error tip, so typing does not flash errors; the callback is enabled,
     * and back intercepted, only while the enabled expression is invalid.
     */
    public void updateBackCallback() {
        if (backCallback == null || rule == null) {
            return;
        }
        backCallback.setEnabled(!validateIfEnabled(false));
    }

    /** Called by ExprTextWatcher after each edit of the expression. */
    public void onExprChanged() {
        updateBackCallback();
    }

    @Override
    public String getAdUnitId() {
        return "/EditExprForRules";
    }

    @Override
    public void onStateChanged(boolean interstitialAdShowing) {
        if (interstitialAdShowing) {
            ActivityDispatcher.getInstance().listeners.add(this);
        }
    }

    @Override
    public void onClosed() {
    }

    /**
     * Passes when the switch is not built yet or is off; the expression is parsed only when it is
     * on.
     */
    public boolean validateIfEnabled(boolean showTipOnError) {
        return enableSwitch == null || !enableSwitch.switchView.isChecked()
                || validateExpr(showTipOnError);
    }

    /**
     * Returns false if the rule or views are missing. Otherwise it parses the trimmed text
     * non-strictly and checks it against the number of conditions. With showTipOnError it clears
     * the field error and shows OK on success, or puts the exception message on the field and
     * shows an error label on failure.
     */
    public boolean validateExpr(boolean showTipOnError) {
        if (rule == null || exprField == null || checkResultView == null) {
            return false;
        }

        try {
            String expr = exprField.getText().toString().trim();
            int condCount = rule.conds.size();
            ExprEvaluator exprEvaluator = new ExprEvaluator();
            exprEvaluator.parser.strict = false;
            ExprEvaluator.validateExpression(exprEvaluator, expr, condCount);
            if (showTipOnError) {
                exprField.editText.setError(null);
                checkResultView.setText(android.R.string.ok);
            }
            return true;
        } catch (ExpressionEvaluatorException e) {
            if (showTipOnError) {
                exprField.editText.setError(e.getMessage());
                checkResultView.setText(R.string.bl_error);
            }
            return false;
        }
    }
}
