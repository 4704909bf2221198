// Stand-in for the unserved creativewidgetworks expressionparser library: a small parser that evaluates and/or/not, comparisons, parentheses, numbers, strings, constants and bound variables.
package com.creativewidgetworks.expressionparser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.Delimiter;
import unnamed.ExprResult;
import unnamed.ExpressionEvaluatorException;
import unnamed.MessageException;
import unnamed.Token;
import unnamed.TokenType;
import unnamed.ValueType;

/**
 * Names of constants, variables and the words AND, OR and NOT are matched without regard to case.
 */
public class Parser {
    /** Variables bound by the caller, keyed by lower-cased name. */
    public final Map<String, ExprResult> variables = new HashMap<>();
    /** Constants, keyed by lower-cased name. */
    public final Map<String, ExprResult> constants = new HashMap<>();
    /** When off, an unbound variable reads as false instead of failing. */
    public boolean strict = true;

    private ArrayList<Token> tokens;
    private int pos;

    public void addConstant(final String name, final BigDecimal value) {
        final ExprResult res = new ExprResult(name);
        res.setValue(value);
        constants.put(key(name), res);
    }

    /**
     * Binds a variable, then reports it through onVariableAdded or onVariableChanged.
     */
    public void setVariable(final String name, final ExprResult value) {
        final ExprResult old = variables.put(key(name), value);
        if (old == null) {
            onVariableAdded(name, value);
        } else {
            onVariableChanged(name, old, value);
        }
    }

    /** Called after a bound variable got a new value. */
    public void onVariableChanged(final String name, final ExprResult oldValue, final ExprResult newValue) {
    }

    /** Called after a variable was bound for the first time. */
    public void onVariableAdded(final String name, final ExprResult value) {
    }

    /**
     * Evaluates the expression. A failure is returned as a result holding the exception.
     */
    public ExprResult eval(final String expression) {
        try {
            tokens = tokenize(expression);
            pos = 0;
            if (tokens.isEmpty()) {
                throw new MessageException(ExpressionEvaluatorException.format("error.missing_token", "expression"));
            }
            final ExprResult res = parseOr();
            if (pos < tokens.size()) {
                throw invalid(tokens.get(pos));
            }
            return res;
        } catch (final Exception e) {
            return new ExprResult().setError(e);
        }
    }

    public ArrayList<Token> tokenize(final String expression) throws ExpressionEvaluatorException {
        final ArrayList<Token> list = new ArrayList<>();
        final int n = expression.length();
        int i = 0;
        while (i < n) {
            final char c = expression.charAt(i);
            final int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(expression.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.')) {
                    i++;
                }
                list.add(new Token(TokenType.NUMBER, expression.substring(start, i), start));
            } else if (c == '"' || c == '\'') {
                i = expression.indexOf(c, i + 1);
                if (i < 0) {
                    throw new MessageException(ExpressionEvaluatorException.format("error.missing_token", String.valueOf(c)));
                }
                i++;
                list.add(new Token(TokenType.STRING, expression.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(expression.charAt(i)) || expression.charAt(i) == '_')) {
                    i++;
                }
                final String word = expression.substring(start, i);
                final String lower = key(word);
                int next = i;
                while (next < n && Character.isWhitespace(expression.charAt(next))) {
                    next++;
                }
                final TokenType type;
                if ("and".equals(lower) || "or".equals(lower) || "not".equals(lower)) {
                    type = TokenType.OPERATOR;
                } else if (next < n && expression.charAt(next) == '(') {
                    type = TokenType.FUNCTION;
                } else if (constants.containsKey(lower)) {
                    type = TokenType.CONSTANT;
                } else {
                    type = TokenType.IDENTIFIER;
                }
                list.add(new Token(type, word, start));
            } else if (c == '(' || c == ')') {
                i++;
                list.add(new Token(c == '(' ? TokenType.LEFT_PAREN : TokenType.RIGHT_PAREN, String.valueOf(c), start));
            } else if (c == Delimiter.COMMA.symbol) {
                i++;
                list.add(new Token(TokenType.DELIMITER, String.valueOf(c), start));
            } else if (c == ';') {
                i++;
                list.add(new Token(TokenType.EOS, ";", start));
            } else if ("=!<>".indexOf(c) >= 0) {
                i++;
                if (i < n && (expression.charAt(i) == '=' || (c == '<' && expression.charAt(i) == '>'))) {
                    i++;
                }
                final String op = expression.substring(start, i);
                if ("=".equals(op) || "!".equals(op)) {
                    throw new MessageException(ExpressionEvaluatorException.format("error.invalid_operator", op));
                }
                list.add(new Token(TokenType.OPERATOR, op, start));
            } else {
                // Arithmetic signs such as + or * end up here and fail as invalid tokens. The
                // library's parser evaluates arithmetic.
                throw new MessageException(ExpressionEvaluatorException.format("error.invalid_token", String.valueOf(c)));
            }
        }
        for (int f = 0; f < list.size(); f++) {
            if (list.get(f).type == TokenType.FUNCTION) {
                // count the parameters between the call's parentheses, nested calls aside
                int depth = 0;
                for (int j = f + 1; j < list.size(); j++) {
                    final TokenType t = list.get(j).type;
                    if (t == TokenType.RIGHT_PAREN && depth == 1) {
                        break;
                    }
                    if (depth == 1 && (list.get(f).paramCount == 0 || t == TokenType.DELIMITER)) {
                        list.get(f).paramCount++;
                    }
                    depth += t == TokenType.LEFT_PAREN ? 1 : t == TokenType.RIGHT_PAREN ? -1 : 0;
                }
            }
        }
        return list;
    }

    private static String key(final String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private Token peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private boolean acceptOperator(final String op) {
        final Token t = peek();
        if (t != null && t.isOperator() && t.text.equalsIgnoreCase(op)) {
            pos++;
            return true;
        }
        return false;
    }

    private static MessageException invalid(final Token t) {
        return new MessageException(ExpressionEvaluatorException.format("error.invalid_token", t.text));
    }

    private ExprResult parseOr() throws ExpressionEvaluatorException {
        ExprResult left = parseAnd();
        while (acceptOperator("or")) {
            final boolean l = truth(left);
            final boolean r = truth(parseAnd());
            left = new ExprResult().setValue(l || r);
        }
        return left;
    }

    private ExprResult parseAnd() throws ExpressionEvaluatorException {
        ExprResult left = parseNot();
        while (acceptOperator("and")) {
            final boolean l = truth(left);
            final boolean r = truth(parseNot());
            left = new ExprResult().setValue(l && r);
        }
        return left;
    }

    private ExprResult parseNot() throws ExpressionEvaluatorException {
        if (acceptOperator("not")) {
            return new ExprResult().setValue(!truth(parseNot()));
        }
        return parseComparison();
    }

    private ExprResult parseComparison() throws ExpressionEvaluatorException {
        ExprResult left = parsePrimary();
        Token t;
        while ((t = peek()) != null && t.isOperator() && !Character.isLetter(t.text.charAt(0))) {
            pos++;
            left = new ExprResult().setValue(compare(t, left, parsePrimary()));
        }
        return left;
    }

    private static boolean compare(final Token t, final ExprResult left, final ExprResult right) throws ExpressionEvaluatorException {
        final int cmp = compare(left, right);
        final boolean res;
        switch (t.text) {
            case "==":
                res = cmp == 0;
                break;
            case "!=":
            case "<>":
                res = cmp != 0;
                break;
            case "<":
                res = cmp < 0;
                break;
            case "<=":
                res = cmp <= 0;
                break;
            case ">":
                res = cmp > 0;
                break;
            case ">=":
                res = cmp >= 0;
                break;
            default:
                throw new MessageException(ExpressionEvaluatorException.format("error.invalid_operator", t.text));
        }
        return res;
    }

    private ExprResult parsePrimary() throws ExpressionEvaluatorException {
        final Token t = peek();
        if (t == null) {
            throw new MessageException(ExpressionEvaluatorException.format("error.missing_token", "operand"));
        }
        pos++;
        switch (t.type) {
            case NUMBER:
                try {
                    return new ExprResult().setValue(new BigDecimal(t.text));
                } catch (final NumberFormatException e) {
                    throw invalid(t);
                }
            case STRING:
                return new ExprResult().setValue(t.getStringValue());
            case CONSTANT:
                return constants.get(key(t.text));
            case IDENTIFIER: {
                final ExprResult v = variables.get(key(t.text));
                if (v == null && !strict) {
                    return new ExprResult(t.text).setValue(false);
                }
                if (v == null) {
                    throw new MessageException(ExpressionEvaluatorException.format("error.invalid_variable", t.text));
                }
                return v;
            }
            case LEFT_PAREN: {
                final ExprResult inner = parseOr();
                final Token close = peek();
                if (close == null || close.type != TokenType.RIGHT_PAREN) {
                    throw new MessageException(ExpressionEvaluatorException.format("error.missing_token", ")"));
                }
                pos++;
                return inner;
            }
            // Every function call fails in this stub, unlike the library, which supplies built-in
            // functions.
            case FUNCTION:
                throw new MessageException(ExpressionEvaluatorException.format("error.invalid_function", t.text));
            default:
                throw invalid(t);
        }
    }

    private static boolean isNumeric(final ExprResult v) {
        return v.type == ValueType.NUMBER || v.type == ValueType.BOOLEAN;
    }

    private static boolean truth(final ExprResult v) throws ExpressionEvaluatorException {
        if (!isNumeric(v)) {
            throw new MessageException(ExpressionEvaluatorException.format("error.boolean_expected", v.type));
        }
        return v.booleanValue();
    }

    /**
     * Numbers and booleans compare by number; anything else compares by its string.
     */
    private static int compare(final ExprResult a, final ExprResult b) throws ExpressionEvaluatorException {
        if (isNumeric(a) && isNumeric(b)) {
            return a.number.compareTo(b.number);
        }
        if (a.type == ValueType.OBJECT || b.type == ValueType.OBJECT) {
            throw new MessageException(ExpressionEvaluatorException.format("error.invalid_operand", a.type, b.type));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
