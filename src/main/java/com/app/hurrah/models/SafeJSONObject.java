/*
 * Every read goes through opt() and one of the static converters, which SafeJSONArray also uses
 * for its own reads. Every write goes through putValue, which ignores a null name and logs instead
 * of throwing. On construction, copyFrom passes each value through toSafe, so nested objects and
 * arrays become safe types once. getJSONObject and getJSONArray store a converted plain value back
 * under the same name.
 */
package com.app.hurrah.models;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A JSONObject that never throws: a missing or unreadable string is "", a missing number is 0,
 * a missing object or array is null. Numbers are read from strings too ("3" gives 3).
 * Nested objects and arrays are kept as SafeJSONObject / SafeJSONArray, so what
 * getJSONObject / getJSONArray return is the instance held here.
 */
public class SafeJSONObject extends JSONObject {

    private static final String TAG = "SafeJSONObject";

    public SafeJSONObject() {
        super();
    }

    public SafeJSONObject(String json) {
        super();
        // Null, blank or unparsable text leaves an empty object; only the parse failure is logged.
        copyFrom(parse(json));
    }

    public SafeJSONObject(JSONObject source) {
        super();
        copyFrom(source);
    }

    @Override
    public String getString(String name) {
        // JSON null and a missing name give "". Other values are turned into text, so the number 5
        // gives "5" and 5.0 gives "5.0".
        return toStringValue(opt(name));
    }

    @Override
    public int getInt(String name) {
        return toInt(opt(name));
    }

    @Override
    public double getDouble(String name) {
        return toDouble(opt(name));
    }

    @Override
    public SafeJSONObject getJSONObject(String name) {
        Object value = opt(name);
        SafeJSONObject object = toObject(value);
        // A value held as JSON text such as "{...}" is not replaced. Each call parses it again and
        // returns a new object, so changes to that object are not kept here.
        if (object != null && value instanceof JSONObject && object != value) {
            putValue(name, object);
        }
        return object;
    }

    @Override
    public SafeJSONArray getJSONArray(String name) {
        Object value = opt(name);
        SafeJSONArray array = toArray(value);
        if (array != null && value instanceof JSONArray && array != value) {
            putValue(name, array);
        }
        return array;
    }

    /** Sets name to value (null removes name); never throws. */
    @Override
    public SafeJSONObject put(String name, Object value) {
        // Converted before storing so later reads return this same nested instance. A null value
        // removes the name, as in JSONObject.put.
        putValue(name, toSafe(value));
        return this;
    }

    /** Sets name to a string; null is stored as "". */
    public void putString(String name, String value) {
        putValue(name, value == null ? "" : value);
    }

    private void copyFrom(JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            putValue(key, toSafe(source.opt(key)));
        }
    }

    private void putValue(String name, Object value) {
        // JSONObject.put would throw for a null name; here the write is dropped.
        if (name == null) {
            return;
        }
        try {
            // org.json throws for NaN or infinite numbers; the exception is logged and the old
            // value is kept.
            super.put(name, value);
        } catch (JSONException e) {
            Log.w(TAG, "put " + name + ": " + e.getMessage());
        }
    }

    private static JSONObject parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json.trim());
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON object: " + e.getMessage());
            return null;
        }
    }

    // ---- conversions shared with SafeJSONArray ----

    /** Nested plain JSONObject / JSONArray values become their safe counterparts. */
    static Object toSafe(Object value) {
        if (value instanceof JSONObject && !(value instanceof SafeJSONObject)) {
            return new SafeJSONObject((JSONObject) value);
        }
        if (value instanceof JSONArray && !(value instanceof SafeJSONArray)) {
            return new SafeJSONArray((JSONArray) value);
        }
        return value;
    }

    static String toStringValue(Object value) {
        // JSONObject.NULL is the JSON null value, distinct from a missing name.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        return String.valueOf(value);
    }

    static int toInt(Object value) {
        if (value instanceof Number) {
            // Truncates toward zero, so 3.9 gives 3. A long beyond the int range wraps.
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                // Used for text that is not an integer: "3.7" gives 3, "1e3" gives 1000, and "abc"
                // gives 0. A double beyond the int range is capped at the int limits by the cast.
                double d = toDouble(s);
                return (int) d;
            }
        }
        return 0;
    }

    static double toDouble(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // NaN and infinite values become 0. This also covers the text "NaN" in the string
            // branch below.
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                double d = Double.parseDouble(((String) value).trim());
                return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    static SafeJSONObject toObject(Object value) {
        if (value instanceof SafeJSONObject) {
            return (SafeJSONObject) value;
        }
        if (value instanceof JSONObject) {
            return new SafeJSONObject((JSONObject) value);
        }
        // Only text that starts with "{" after trimming is treated as an object. Unparsable text
        // gives null rather than an empty object.
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            JSONObject parsed = parse((String) value);
            return parsed == null ? null : new SafeJSONObject(parsed);
        }
        return null;
    }

    static SafeJSONArray toArray(Object value) {
        if (value instanceof SafeJSONArray) {
            return (SafeJSONArray) value;
        }
        if (value instanceof JSONArray) {
            return new SafeJSONArray((JSONArray) value);
        }
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            // Unlike toObject, unparsable text starting with "[" gives an empty array here,
            // because SafeJSONArray(String) does not return null.
            return new SafeJSONArray((String) value);
        }
        return null;
    }
}
