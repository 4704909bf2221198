/*
 * Immutable key for a logged event: a category, code, number, id, action and priority. The
 * constructors turn MAX_VALUE sentinels and negative code or number values into defaults. toJson
 * and Parser2.fromJson round-trip the fields under one-letter names, and describe gives a compact
 * text form. Equality and hashing use every field except priority.
 */
package unnamed;

import org.json.JSONObject;

public final class LogEventKey {
    public final EventType category;
    public final int code;
    public final int number;
    public final long id;
    public final int action;
    public final int priority;

    public LogEventKey(EventType category, int code, int number, long id, int action, int priority) {
        this.category = category;
        // Examples: code -5 or Integer.MAX_VALUE becomes 0, id Long.MAX_VALUE becomes -1, and
        // action or priority Integer.MAX_VALUE becomes -1.
        this.code = (code == Integer.MAX_VALUE || code < 0) ? 0 : code;
        this.number = (number == Integer.MAX_VALUE || number < 0) ? 0 : number;
        this.id = id == Long.MAX_VALUE ? -1L : id;
        this.action = action == Integer.MAX_VALUE ? -1 : action;
        this.priority = priority == Integer.MAX_VALUE ? -1 : priority;
    }

    public LogEventKey(EventType category, int code, int number, int id, int action, int priority) {
        // An int id of Integer.MAX_VALUE is mapped to -1 here, because the long constructor only
        // checks for Long.MAX_VALUE and would otherwise keep 2147483647.
        this(category, code, number, id == Integer.MAX_VALUE ? -1L : id, action, priority);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof LogEventKey) {
            LogEventKey eventKey = (LogEventKey) other;
            // Priority is left out, so keys that differ only in priority are equal, and hashCode
            // agrees by also leaving it out.
            return this.category == eventKey.category && this.code == eventKey.code && this.number == eventKey.number && this.id == eventKey.id && this.action == eventKey.action;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (((((((this.category.hashCode() * 31) + this.code) * 31) + this.number) * 31) + ((int) (this.id ^ (this.id >>> 32)))) * 31) + this.action;
    }

    @Override
    public final String toString() {
        return describe();
    }

    public final JSONObject toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("r", this.category.name());
            jSONObject.put("c", this.code);
            jSONObject.put("n", this.number);
            jSONObject.put("i", this.id);
            jSONObject.put("a", this.action);
            jSONObject.put("p", this.priority);
            return jSONObject;
        } catch (Throwable th) {
            // A JSONException from put escapes unchecked through sneakyThrow rather than being
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged
        // despite the RuntimeException return type.
        throw (T) thrown;
    }

    public static final class Parser2 {
        public static LogEventKey fromJson(JSONObject j) {
            try {
                // A missing field, a wrong type or an unknown category name gives null. Parsed
                // values pass through the constructor's normalisation again.
                return new LogEventKey(EventType.valueOf(j.getString("r")), j.getInt("c"), j.getInt("n"), j.getLong("i"), j.getInt("a"), j.getInt("p"));
            } catch (Throwable th) {
                return null;
            }
        }
    }

    public final String describe() {
        // For example, code 7, number 3, id 42 and action 1 give "<category>:00703:42:1". A code
        // above 999 widens past three digits.
        return this.category + ":" + String.format("%03d", Integer.valueOf(this.code)) + String.format("%02d", Integer.valueOf(this.number)) + ":" + this.id + ":" + this.action;
    }
}
