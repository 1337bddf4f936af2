package com.app.hurrah.models;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSONArray that never throws: reads out of range or of the wrong type give "", 0 or null
 * (see SafeJSONObject). Objects and arrays inside are kept as SafeJSONObject / SafeJSONArray.
 */
public class SafeJSONArray extends JSONArray {

    private static final String TAG = "SafeJSONArray";

    public SafeJSONArray() {
        super();
    }

    public SafeJSONArray(String json) {
        super();
        copyFrom(parse(json));
    }

    public SafeJSONArray(JSONArray source) {
        super();
        copyFrom(source);
    }

    @Override
    public SafeJSONObject getJSONObject(int index) {
        Object value = opt(index);
        SafeJSONObject object = SafeJSONObject.toObject(value);
        if (object != null && value instanceof org.json.JSONObject && object != value) {
            replace(index, object);
        }
        return object;
    }

    @Override
    public String getString(int index) {
        return SafeJSONObject.toStringValue(opt(index));
    }

    @Override
    public int getInt(int index) {
        return SafeJSONObject.toInt(opt(index));
    }

    /** Appends a string; null is stored as "". */
    public void addString(String value) {
        super.put(value == null ? "" : value);
    }

    /** Appends an object; null is ignored. */
    public void addJSONObject(SafeJSONObject object) {
        if (object != null) {
            super.put(object);
        }
    }

    /** Replaces the object at index; an index outside the array appends it. */
    public void addJSONObject(SafeJSONObject object, int index) {
        if (object == null) {
            return;
        }
        if (index >= 0 && index < length()) {
            replace(index, object);
        } else {
            super.put(object);
        }
    }

    /** A new array holding the elements of array except the one at index. */
    public SafeJSONArray removeSafeJsonObject(int index, SafeJSONArray array) {
        JSONArray source = array == null ? this : array;
        SafeJSONArray result = new SafeJSONArray();
        for (int i = 0; i < source.length(); i++) {
            if (i != index) {
                result.put(source.opt(i));
            }
        }
        return result;
    }

    /** A new array holding the elements of array except those equal (ignoring case) to value. */
    public SafeJSONArray removeSafeJsonString(String value, SafeJSONArray array) {
        return withoutString(array == null ? this : array, value);
    }

    /** A new array holding the elements of array except those equal (ignoring case) to value. */
    public SafeJSONArray removeStringInArray(SafeJSONArray array, String value) {
        return withoutString(array == null ? this : array, value);
    }

    private static SafeJSONArray withoutString(JSONArray source, String value) {
        String wanted = value == null ? "" : value.trim();
        SafeJSONArray result = new SafeJSONArray();
        for (int i = 0; i < source.length(); i++) {
            Object element = source.opt(i);
            if (!SafeJSONObject.toStringValue(element).trim().equalsIgnoreCase(wanted)) {
                result.put(element);
            }
        }
        return result;
    }

    private void copyFrom(JSONArray source) {
        if (source == null) {
            return;
        }
        for (int i = 0; i < source.length(); i++) {
            super.put(SafeJSONObject.toSafe(source.opt(i)));
        }
    }

    private void replace(int index, Object value) {
        try {
            super.put(index, value);
        } catch (JSONException e) {
            Log.w(TAG, "put " + index + ": " + e.getMessage());
        }
    }

    private static JSONArray parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new JSONArray(json.trim());
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON array: " + e.getMessage());
            return null;
        }
    }
}
