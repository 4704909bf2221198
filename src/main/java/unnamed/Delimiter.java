package unnamed;

/**
 * Separates the parameters of a function call in an expression.
 */
public enum Delimiter {
    COMMA(',');

    public final char symbol;

    Delimiter(final char symbol) {
        this.symbol = symbol;
    }
}
