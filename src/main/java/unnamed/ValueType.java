package unnamed;

/**
 * The kind of value an expression result holds.
 */
public enum ValueType {
    UNDEFINED, NUMBER, STRING, BOOLEAN, ARRAY, OBJECT
}
