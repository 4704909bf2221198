package unnamed;

/**
 * One token of an expression: its type, its text as written and, for a parameter handed to a
 * function, its evaluated value.
 */
public final class Token {
    public final TokenType type;
    public final String text;
    public final int position;
    public ExprResult value;
    /** For a function, the number of parameters written in its call. */
    public int paramCount;

    public Token(final TokenType type, final String text, final int position) {
        this.type = type;
        this.text = text;
        this.position = position;
    }

    public boolean isOperator() {
        return type == TokenType.OPERATOR;
    }

    /**
     * The evaluated value as a string; without one, a string literal gives its unquoted text.
     */
    public String getStringValue() {
        if (value != null) {
            return value.stringValue;
        }
        if (type == TokenType.STRING) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    @Override
    public String toString() {
        return type + ":" + text;
    }
}
