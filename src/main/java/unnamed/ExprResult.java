/*
 * Holds one value as a type tag plus several views of it (number, object, string, array). Each
 * setter rewrites every view, so nothing from an earlier type is left behind, and returns this for
 * chaining. booleanValue reads only the number, so strings and errors count as false, and toString
 * picks the view that matches the type.
 */
package unnamed;

import java.math.BigDecimal;

import org.json.JSONArray;

/**
 * The value of an expression or of a variable. Booleans also carry 1 or 0 as their number, so
 * that they compare with the constants true and false.
 */
public final class ExprResult {
    public String name;
    public ValueType type = ValueType.UNDEFINED;
    public Object object;
    public String stringValue;
    /**
     * Starting at zero makes a fresh result false, and its UNDEFINED type prints as "undefined".
     */
    public BigDecimal number = BigDecimal.ZERO;
    public JSONArray array;

    public ExprResult() {
    }

    public ExprResult(final String name) {
        this.name = name;
    }

    /**
     * A boolean whose string is the given text.
     */
    public ExprResult(final boolean value, final String text) {
        setValue(value);
        // This replaces the "true" or "false" text set by setValue. toString still prints true or
        // false from the number, because it ignores stringValue for booleans.
        stringValue = text;
    }

    public ExprResult setValue(final BigDecimal value) {
        type = ValueType.NUMBER;
        number = value;
        object = value;
        // toPlainString never uses exponent notation, so 1E+3 is stored as "1000".
        stringValue = value.toPlainString();
        array = null;
        return this;
    }

    public ExprResult setValue(final boolean value) {
        type = ValueType.BOOLEAN;
        number = value ? BigDecimal.ONE : BigDecimal.ZERO;
        object = value;
        stringValue = String.valueOf(value);
        array = null;
        return this;
    }

    public ExprResult setValue(final String value) {
        type = ValueType.STRING;
        number = BigDecimal.ZERO;
        object = value;
        stringValue = value;
        array = null;
        return this;
    }

    /**
     * Holds the failure as an object value.
     */
    public ExprResult setError(final Throwable error) {
        type = ValueType.OBJECT;
        object = error;
        stringValue = String.valueOf(error);
        number = BigDecimal.ZERO;
        array = null;
        return this;
    }

    public JSONArray getArray() {
        return array;
    }

    public boolean booleanValue() {
        // Any nonzero number is true, so 0.5 is true and 0.00 is false because its signum is 0.
        return number != null && number.signum() != 0;
    }

    @Override
    public String toString() {
        switch (type) {
            case NUMBER:
                return number.toPlainString();
            case BOOLEAN:
                return String.valueOf(booleanValue());
            case STRING:
                return stringValue;
            case ARRAY:
                return String.valueOf(array);
            case OBJECT:
                return String.valueOf(object);
            default:
                return "undefined";
        }
    }
}
