package unnamed;

/**
 * The kind of a token read from an expression.
 */
public enum TokenType {
    NUMBER, STRING, IDENTIFIER, CONSTANT, FUNCTION, PROPERTY, FIELD, OPERATOR, LEFT_PAREN, RIGHT_PAREN, DELIMITER, EOS
}
