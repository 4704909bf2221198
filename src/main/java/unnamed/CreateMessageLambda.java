/*
 * Suspend lambda that builds a plain-text description of a Profile's conditions. invoke makes a
 * fresh copy through create, which stores the first argument in L$0, and then runs invokeSuspend
 * on it. invokeSuspend first writes the profile's logical expression with its whitespace
 * collapsed, when the profile uses one. It then adds a conditions header and one line per
 * condition with its indexed name, title and summary. The finished string is the lambda's result.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.content.Context;

import com.lorsaza.gphone.ap.expreval.ExprVariables;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.lorsaza.gphone.ap.trigger.ui.ShowCondsEvaluatedValueDlgFrg$MyViewModel$_CreateMessage$2", f = "ShowCondsEvaluatedValueDlgFrg.kt", l = {}, m = "invokeSuspend")
public final class CreateMessageLambda extends SuspendLambdaBase implements Function2 {
    public Object L$0;
    public final Profile viewModel;

    public CreateMessageLambda(Profile viewModel, Continuation<? super CreateMessageLambda> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object sourceProvider, Object continuation) {
        return ((CreateMessageLambda) (Object) create(sourceProvider, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CreateMessageLambda lambda = new CreateMessageLambda(viewModel, (Continuation) continuation);
        lambda.L$0 = obj;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);

        Object sourceProvider = this.L$0;

        Random random = CoreApp.random;
        Context context = BrightnessUtils.getApp();
        Profile profile = viewModel;
        // unmodifiableList returns a read-only view, not a copy, so the loop below walks the
        // profile's live condition list.
        List<ConditionBase> list = (List<ConditionBase>) Collections.unmodifiableList(profile.conds);
        String basicText = "";
        if (profile.useExpression) {
            StringBuilder stringBuilder = new StringBuilder(basicText);
            stringBuilder.append(context.getString(R.string.conditions_logical_statement) + "\n");
            String string = profile.expression;
            if (string != null) {
                // Tabs, newlines and carriage returns become spaces, and runs of spaces shrink to
                // one. For example, "A\tand\n\nB " becomes "A and B" after trim.
                String replaceAll = string.replaceAll("[\\t\\n\\r]", " ");
                basicText = replaceAll.replaceAll("[ ]+", " ").trim();
                stringBuilder.append(basicText + '\n');
            }
            // With an expression, the text so far is the logical-statement label, the cleaned
            // expression and a blank line. With a null expression, only the label and the blank
            // line remain.
            basicText = stringBuilder.toString();
            basicText = basicText + "\n";
        }
        StringBuilder stringBuilder = new StringBuilder(basicText);
        stringBuilder.append(context.getString(R.string.fld_conditions_title));
        basicText = stringBuilder.toString();
        int index = 0;
        List list2 = list;
        Iterator iterator2 = list2.iterator();
        while (iterator2.hasNext()) {
            ConditionBase conditionBase = (ConditionBase) iterator2.next();
            // Indices start at 0 and follow list order; an empty list leaves only the header.
            basicText = basicText + "\n" + ExprVariables.indexedName(index) + ": " + conditionBase.getTitle() + " (" + conditionBase.getSummary() + ")";
            index++;
        }

        return basicText;
    }
}
