/*
 * Evaluates and validates boolean conditions built from indexed variables, using the parser
 * inherited from BaseExpr. storeVarValue binds one indexed variable to a condition's current
 * match. evaluate then runs the expression and turns any failure or non-boolean result into a
 * logged false. evaluate clears the parser's variables after every call, so the values must be
 * stored again before each evaluation. validateExpression checks an expression's tokens in several
 * passes, then evaluates it to make sure it yields a boolean, throwing on the first problem found.
 */
package com.lorsaza.gphone.ap.expreval;

import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.creativewidgetworks.expressionparser.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import unnamed.ActionLog;
import unnamed.AppLocale;
import unnamed.AppLog;
import unnamed.BaseApp;
import unnamed.ConditionBase;
import unnamed.Delimiter;
import unnamed.ExprResult;
import unnamed.ExpressionEvaluatorException;
import unnamed.MessageException;
import unnamed.StringUtils;
import unnamed.Token;
import unnamed.TokenType;
import unnamed.ValueType;

public final class ExprEvaluator extends DefaultExpr {
    /**
     * Never throws from parsing: the result is either the expression's boolean or a false result
     * carrying the same name.
     */
    public final ExprResult evaluate(String expreinput) {
        ExprResult cr;
        //
        try {
            cr = parser.eval(expreinput);
        } catch (final Throwable t) {
            // A throw is wrapped into a result with setError, so it reaches the type check below
            // like any other bad result.
            cr = new ExprResult();
            cr.setError(t);
        }
        //
        if (cr.type != ValueType.BOOLEAN) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            ActionLog.logMessage(app, R.string.log_process_err, expreinput);
            String str = "failed to parse [" + expreinput + "]";
            final String delim = ", ";
            str = StringUtils.joinWith(str, delim);
            Throwable err = null;
            // The error text comes from an Exception held as an OBJECT result; any other bad
            // result is logged with its string form.
            if (cr.type == ValueType.OBJECT) {
                if (cr.object instanceof Exception) {
                    err = (Exception) cr.object;
                }
            }
            if (err != null) {
                str = StringUtils.newBuilder(str).append(err.getMessage()).toString();
            } else {
                str += "val=[" + cr + "]";
            }
            AppLog.logInfo(app, str);
            // Failure is reported as false, so an unparsable condition counts as not matching.
            cr = new ExprResult(cr.name);
            cr.setValue(false);
        }
        //
        parser.variables.clear();
        // Together with the variable clear above, every evaluation starts with no variables;
        // clearAll only touches the user_vars store when persistVars is set.
        parser.clearAll();
        return cr;
    }
    /**
     * Binds the indexed variable to the condition's match and to a text of the form
     * "#title:summary"; for example, title Wifi and summary on give "#Wifi:on".
     */
    public final void storeVarValue(final int varIndex, final ConditionBase con) {
        final String name = ExprVariables.indexedName(varIndex);
        final String val = "#" + con.getTitle() + ":" + con.getSummary();
        final boolean cond = con.matches();
        final ExprResult valObj = new ExprResult(cond, val);
        parser.setVariable(name, valObj);
    }
    //
    public static void validateExpression(final ExprEvaluator eval, final String expre, final int varCount) throws ExpressionEvaluatorException {
        // Throws on the first problem found; because of rethrow, MessageException can leave this
        // method even though only ExpressionEvaluatorException is declared.
        try {
            final Parser p = eval.parser;
            final ArrayList<Token> tokens = p.tokenize(expre);
            Token token;
            String log, text;
            // only known variables
            final Locale locale = AppLocale.getCurrentLocale();
            // Every indexed name starts as FALSE, and an identifier marks its name TRUE. A put
            // that returns null means the name was not among them. With varCount 2, only the names
            // for indexes 0 and 1 are accepted.
            final SimpleArrayMap<String, Boolean> indexedVars = new SimpleArrayMap<>(varCount);
            for (int I = 0; I < varCount; ++I) {
                indexedVars.put(ExprVariables.indexedName(I), Boolean.FALSE);
            }
            for (int I = 0, JSize = tokens.size(); I < JSize; I++) {
                token = tokens.get(I);
                if (token != null) {
                    if (TokenType.IDENTIFIER.equals(token.type)) {
                        text = token.text.toLowerCase(locale);
                        if (indexedVars.put(text, Boolean.TRUE) == null) {
                            log = ExpressionEvaluatorException.format("error.invalid_variable", token.text);
                            throw new MessageException(log);
                        }
                    }
                }
            }
            // no missing variables
            for (int I = 0, JSize = indexedVars.size(); I < JSize; ++I) {
                // Any indexed name still FALSE was never referenced, so each condition must appear
                // at least once.
                if (indexedVars.valueAt(I).equals(Boolean.FALSE)) {
                    log = ExpressionEvaluatorException.format("error.missing_token",
                            indexedVars.keyAt(I));
                    throw new MessageException(log);
                }
            }
            // only allowed operators
            final Delimiter delimiter = Delimiter.COMMA;
            // Operators and token text are lowercased the same way, so "and" and "AND" both pass,
            // and any operator outside these five fails.
            final String[] allowedOperators = new String[]{"==".toLowerCase(locale),
                    "!=".toLowerCase(locale), "AND".toLowerCase(locale), "OR".toLowerCase(locale),
                    "NOT".toLowerCase(locale)};
            final ArraySet<String> operators01 = new ArraySet<>(Arrays.asList(allowedOperators));
            for (int I = 0, JSize = tokens.size(); I < JSize; I++) {
                token = tokens.get(I);
                if (token != null) {
                    if (token.isOperator()) {
                        text = token.text.toLowerCase(locale);
                        if (!operators01.contains(text)) {
                            log = ExpressionEvaluatorException.format("error.invalid_operator", token.text);
                            throw new MessageException(log);
                        }
                    }
                }
            }
            // only allowed constants
            final String[] allowedConstants = new String[]{"true".toLowerCase(locale),
                    "false".toLowerCase(locale)};
            // Only true and false may appear as constants, in any letter case.
            final ArraySet<String> constants01 = new ArraySet<>(Arrays.asList(allowedConstants));
            for (int I = 0, JSize = tokens.size(); I < JSize; I++) {
                token = tokens.get(I);
                if (token != null) {
                    if (TokenType.CONSTANT.equals(token.type)) {
                        text = token.text.toLowerCase(locale);
                        if (!constants01.contains(text)) {
                            log = ExpressionEvaluatorException.format("error.invalid_constant", token.text);
                            throw new MessageException(log);
                        }
                    }
                }
            }
            // no EOS, property, field or function tokens
            for (int I = 0, JSize = tokens.size(); I < JSize; I++) {
                token = tokens.get(I);
                if (token != null) {
                    // Tokens of these types are rejected whatever their text, so a condition
                    // cannot call functions.
                    if (TokenType.EOS.equals(token.type) ||
                            TokenType.PROPERTY.equals(token.type) ||
                            TokenType.FIELD.equals(token.type) ||
                            TokenType.FUNCTION.equals(token.type)) {
                        log = ExpressionEvaluatorException.format("error.invalid_token", token.text);
                        throw new MessageException(log);
                    }
                }
            }
            /* final step validation */
            ExprResult val;
            // The expression is evaluated inside parentheses and compared with TRUE. An exception
            // held in the result is thrown as is if it is an ExpressionEvaluatorException, and
            // otherwise is wrapped under the error key.
            val = p.eval("(" + expre + ")" + "==" + "TRUE");
            Exception ex = null;
            if (val.type == ValueType.OBJECT) {
                if (val.object instanceof Exception)
                    ex = (Exception) val.object;
            }
            if (ex != null) {
                boolean done = false;
                if (ex instanceof ExpressionEvaluatorException) {
                    done = true;
                    throw (ExpressionEvaluatorException) ex;
                }
                if (!done) {
                    throw new MessageException(ExpressionEvaluatorException.format("error", ex.toString()));
                }
            }
            // A result that is not BOOLEAN, such as a number, fails with error.boolean_expected
            // naming its type.
            if (val.type != ValueType.BOOLEAN) {
                log = ExpressionEvaluatorException.format("error.boolean_expected", val.type);
                throw new MessageException(log);
            }
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }
    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Same unchecked-cast rethrow as in BaseExpr.UserVarFunctions.
        throw (T) thrown;
    }
}
