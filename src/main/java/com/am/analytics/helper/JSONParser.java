/*
 * Wraps the org.json opt getters so that subclasses read fields without exceptions for absent keys
 * or wrong types. Each subclass implements parse, decides what its returned flag means, and may
 * throw on malformed input.
 */
package com.am.analytics.helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the JSON parsers. An absent key gives the default ("" for a string, 0 for an int), and
 * an absent object or array gives null.
 */
public abstract class JSONParser {

    public abstract boolean parse(String data) throws Exception;

    protected boolean getBoolean(JSONObject jsonObject, String key, boolean def) {
        return jsonObject.optBoolean(key, def);
    }

    protected int getInt(JSONObject jsonObject, String key, int def) {
        // optInt also converts a numeric string or a double by truncating it, so "7" and 7.9 both
        // give 7. A value that is not a number gives def.
        return jsonObject.optInt(key, def);
    }

    protected int getInt(JSONObject jsonObject, String key) {
        return getInt(jsonObject, key, 0);
    }

    protected double getDouble(JSONObject jsonObject, String key, double def) {
        return jsonObject.optDouble(key, def);
    }

    protected String getString(JSONObject jsonObject, String key, String def) {
        // A present value that is not a string comes back as its text, so 5 gives "5".
        return jsonObject.optString(key, def);
    }

    protected String getString(JSONObject jsonObject, String key) {
        return getString(jsonObject, key, "");
    }

    protected JSONObject getJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.optJSONObject(key);
    }

    protected JSONObject getJSONObject(JSONArray jsonArray, int index) {
        // Null both for an index outside the array and for an element that is not an object.
        return jsonArray.optJSONObject(index);
    }

    protected JSONArray getJSONArray(JSONObject jsonObject, String key) {
        return jsonObject.optJSONArray(key);
    }
}
