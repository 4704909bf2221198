/*
 * Holds the expression parser used for conditions, along with the functions and variable hooks
 * around it. The constructor creates a PersistentParser and defines true and false as the
 * constants 1 and 0. PersistentParser can mirror user variables into the "misc"/"user_vars" store,
 * but only when its persistVars flag is set, and each such path also takes and drops the
 * ExprEvaluatorHolder lock. The nested function classes read application variables from
 * ExprVariables.AppVars and reject invalid names with MessageException.
 */
package com.lorsaza.gphone.ap.expreval;

import androidx.annotation.Keep;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.creativewidgetworks.expressionparser.Parser;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;

import unnamed.AppLocale;
import unnamed.AppLog;
import unnamed.BaseApp;
import unnamed.CacheRegistry;
import unnamed.ExprEvaluatorHolder;
import unnamed.ExprResult;
import unnamed.ExpressionEvaluatorException;
import unnamed.JsonPrefs;
import unnamed.MessageException;
import unnamed.StringUtils;
import unnamed.Token;
import unnamed.ValueType;

public class BaseExpr {
    /**
     * GetAppVar lowercases the name with the root locale before the lookup. A null name, or a
     * name with no value, is logged and throws error.invalid_variable.
     */
    public static final class AppVarFunctions {
        /**
         * <pre>
         * GetAppVar(name)
         * Looks up the application variable by its lower-cased name and returns it
         * as a number or as a string.
         * </pre>
         *
         * @param code The token on this code line is "GETAPPVAR"
         * @param parameterStack The stack containing all of the parameters
         */
        @Keep
        public ExprResult _GETAPPVAR(final Token code, final Stack<Token> parameterStack) throws MessageException {
            // The single argument is popped from the stack, and its string value is the variable
            // name.
            final String name = parameterStack.pop().getStringValue();
            if (name != null) {
                final Object val = ExprVariables.AppVars.INSTANCE.get(name.toLowerCase(Locale.ROOT));
                final ExprResult res = new ExprResult(code.text);
                // Boxed numbers become numeric results; Float is widened to double first, so 0.1f
                // yields 0.100000001490116119384765625 rather than 0.1.
                if (val instanceof Integer) {
                    res.setValue(new BigDecimal(((Integer) val).intValue()));
                    return res;
                } else if (val instanceof Long) {
                    res.setValue(new BigDecimal(((Long) val).longValue()));
                    return res;
                } else if (val instanceof Float) {
                    res.setValue(new BigDecimal(((Float) val).floatValue()));
                    return res;
                } else if (val instanceof Double) {
                    res.setValue(new BigDecimal(((Double) val).doubleValue()));
                    return res;
                } else if (val != null) {
                    // Any other non-null value is returned as a STRING result holding its toString
                    // text, with the number set to zero and no array.
                    final String str = val.toString();
                    res.object = str;
                    res.stringValue = str;
                    res.number = BigDecimal.ZERO;
                    res.array = null;
                    res.type = ValueType.STRING;
                    return res;
                }
            }
            AppLog.logInfo((CoreApp) BaseApp.getInstance(), StringUtils.concat("failed to call GetAppVar('", name, "'), illegal var name"));
            throw new MessageException(ExpressionEvaluatorException.format("error.invalid_variable", name == null ? "null" : name));
        }
    }
    public static final class UserVarFunctions {
        /**
         * <pre>
         * ClearVar(name)
         * </pre>
         *
         * @param code The token on this code line is "CLEARVAR"
         * @param parameterStack The stack containing all of the parameters
         */
        @Keep
        public ExprResult _CLEARVAR(final Token code, final Stack<Token> parameterStack) {
            try {
                final String name = parameterStack.pop().getStringValue();
                if (ExprVariables.NameFilter.isHiddenName(name)) {
                    throw null;
                }
                // A name that isHiddenName does not accept is logged and rejected with
                // error.invalid_variable.
                AppLog.logInfo((CoreApp) BaseApp.getInstance(), StringUtils.concat("failed to call ClearVar('", name, "'), illegal var name"));
                throw new MessageException(ExpressionEvaluatorException.format("error.invalid_variable", name == null ? "null" : name));
            } catch (final Throwable t) {
                // The catch passes every throwable on unchanged; rethrow lets the checked
                // MessageException leave a method that has no throws clause.
                throw rethrow(t);
            }
        }
        /**
         * <pre>
         * ClearVars()
         * </pre>
         *
         * @param code The token on this code line is "CLEARVARS"
         * @param parameterStack The stack containing all of the parameters
         */
        @Keep
        public ExprResult _CLEARVARS(final Token code, final Stack<Token> parameterStack) {
            throw null;
        }
        // throws a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
            // original throwable, checked or not, is thrown as is. The declared return type lets
            // callers write throw rethrow(t).
            throw (T) thrown;
        }
    }
    /**
     * Parser whose variable hooks can copy array values into the user_vars store; every branch
     * that writes is guarded by persistVars.
     */
    public static final class PersistentParser extends Parser {
        /**
         * Final, and set to false by the only constructor.
         */
        public final boolean persistVars;
        public PersistentParser() {
            persistVars = false;
        }
        /**
         * Looked up through CacheRegistry under "misc"/"user_vars" on each call.
         */
        public static JsonPrefs getUserVarsPrefs() {
            return CacheRegistry.getOrCreate((CoreApp) BaseApp.getInstance(), "misc", "user_vars");
        }
        @Override
        public final void onVariableChanged(final String varName, final ExprResult oldValue, final ExprResult newValue) {
            // The same reference for old and new value counts as no change. With a non-null new
            // value, equal arrays on both sides also skip the write.
            if (persistVars && oldValue != newValue) {
                if (newValue != null) {
                    final JSONArray oldArr = oldValue.getArray();
                    final JSONArray newArr = newValue.getArray();
                    if (oldArr != null && newArr != null && oldArr.equals(newArr)) {
                        return;
                    }
                }
                // Only names accepted by isHiddenName whose new value carries an array are
                // written, and they are stored under the variable name.
                if (ExprVariables.NameFilter.isHiddenName(varName)) {
                    final JSONArray arr;
                    final JsonPrefs prefs;
                    final JsonPrefs.Editor editor;
                    if ((arr = newValue.getArray()) != null) {
                        prefs = getUserVarsPrefs();
                        editor = prefs.new Editor();
                        editor.putObject(arr, varName);
                        editor.apply();
                    }
                }
                // acquire and release the shared evaluator lock
                synchronized (ExprEvaluatorHolder.getInstance()) {
                }
            }
        }
        @Override
        public final void onVariableAdded(final String varName, final ExprResult value) {
            // Same write as onVariableChanged, but with no comparison, since there is no old
            // value.
            if (persistVars) {
                if (ExprVariables.NameFilter.isHiddenName(varName)) {
                    final JSONArray arr;
                    final JsonPrefs prefs;
                    final JsonPrefs.Editor editor;
                    if ((arr = value.getArray()) != null) {
                        prefs = getUserVarsPrefs();
                        editor = prefs.new Editor();
                        editor.putObject(arr, varName);
                        editor.apply();
                    }
                }
                synchronized (ExprEvaluatorHolder.getInstance()) {
                }
            }
        }
        /**
         * Empties the whole user_vars store, not only names accepted by isHiddenName.
         */
        public final void clearAll() {
            if (persistVars) {
                final JsonPrefs prefs = getUserVarsPrefs();
                final JsonPrefs.Editor editor = prefs.new Editor();
                editor.clear();
                editor.apply();
                synchronized (ExprEvaluatorHolder.getInstance()) {
                }
            }
        }
        public final void clearVar(final String varName) {
            if (persistVars) {
                if (ExprVariables.NameFilter.isHiddenName(varName)) {
                    final JsonPrefs prefs = getUserVarsPrefs();
                    final JsonPrefs.Editor editor = prefs.new Editor();
                    // Writes a null value under the name instead of an array.
                    editor.putValue(null, varName);
                    editor.apply();
                }
                synchronized (ExprEvaluatorHolder.getInstance()) {
                }
            }
        }
    }
    public final PersistentParser parser;
    public BaseExpr() {
        this.parser = new PersistentParser();
        // true and false are numeric constants, so boolean literals in expressions evaluate to 1
        // and 0.
        this.parser.addConstant("true", BigDecimal.ONE);
        this.parser.addConstant("false", BigDecimal.ZERO);
    }
}
