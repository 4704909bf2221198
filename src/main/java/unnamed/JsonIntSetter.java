package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.functions.Function2;

public final class JsonIntSetter implements Function2 {
    public final JSONObject json;

    public JsonIntSetter(JSONObject jSONObject) {
        this.json = jSONObject;
    }

    // Puts the key and int value into the wrapped object; JSON errors are ignored
    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        // A null value fails on unboxing and a non-Integer fails on the cast; neither is caught
        // here.
        int intValue = (Integer) obj2;
        try {
            this.json.put(str, intValue);
            return null;
        } catch (JSONException unused) {
            return null;
        }
    }
}
