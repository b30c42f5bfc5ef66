package com.fenrorex.idphoto.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json trees and plain Map and List values. toMap, toList and fromJson
 * recurse into nested objects and arrays.
 */
public class JsonHelper {

    /**
     * Convert JSONObject to Map
     * @param object {@link JSONObject}
     * @return {@link Map}
     * @throws JSONException
     */
    public static Map<String, Object> jsonToMap(JSONObject object) throws JSONException {
        Map<String, Object> data = new HashMap<>();
        // The JSONObject.NULL sentinel yields an empty map rather than null.
        if (object != JSONObject.NULL) {
            data = toMap(object);
        }

        return data;
    }

    /**
     * Convert JSONObject to Map
     * @param object {@link JSONObject}
     * @return {@link Map}
     * @throws JSONException
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            // JSONObject.NULL values stay as the sentinel here. Only fromJson maps the top-level
            // sentinel to Java null.
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;

    }

    /**
     * Convert JSONArray to List
     * @param array {@link JSONArray}
     * @return {@link List}
     * @throws JSONException
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Return object to JSON, in case of Map we would convert to JSONObject
     * and in case of Iterable, convert to JSONArray
     * Otherwise, return the object itself
     * @param object {@link Object}
     * @return {@link Object}
     * @throws JSONException
     */
    public static Object toJSON(Object object) throws JSONException {

        // Keys are stored by their toString form, so a null key throws. Values are converted
        // recursively.
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map) object;
            for (Object key : map.keySet()) {
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;

        } else if (object instanceof Iterable) {
            JSONArray json = new JSONArray();
            // Elements are converted recursively, as map values are.
            for (Object value : ((Iterable)object)) {
                json.put(toJSON(value));
            }
            return json;

        } else {
            return object;
        }
    }

    /**
     * Check if a JSONObject has no keys
     * @param jsonObject {@link JSONObject}
     * @return boolean
     */
    public static boolean isEmptyObject(JSONObject jsonObject) {
        // org.json returns null from names() when the object has no keys.
        return jsonObject.names() == null;
    }

    /**
     * Get a map object from a nested JSON object
     * @param root {@link JSONObject}
     * @param key
     * @return {@link Map}
     * @throws JSONException
     */
    public static Map<String, Object> getMap(JSONObject root, String key) throws JSONException {
        // Throws JSONException when key is missing or does not hold an object.
        JSONObject jsonObject = root.getJSONObject(key);
        return toMap(jsonObject);
    }

    /**
     * Get value from JSONObject
     * @param json {@link Object}
     * @return
     * @throws JSONException
     */
    public static Object fromJson(Object json) throws JSONException {
        // Maps the JSONObject.NULL sentinel to Java null.
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }
}
