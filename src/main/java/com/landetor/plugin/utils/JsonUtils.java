/*
 * Converts between Android Bundles, Maps and org.json JSONObjects. Each method copies entries one
 * at a time. On a JSONException it logs the error and returns what was copied so far rather than
 * throwing.
 */
package com.landetor.plugin.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "GOWAndroid.JsonUtils";

    public static JSONObject toJSON(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                // A NaN or infinite double makes put throw, which ends the loop and leaves any
                // later keys out of the result.
                json.put(key, bundle.get(key));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return json;
    }

    public static <T1, T2> JSONObject toJSON(Map<T1, T2> map) {
        JSONObject json = new JSONObject();
        try {
            for (T1 key : map.keySet()) {
                // Keys are stored by their toString, so two distinct keys with the same text keep
                // only the later value.
                json.put(key.toString(), map.get(key));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return json;
    }

    public static <T> HashMap<String, T> toMap(JSONObject jsonObject) {
        HashMap<String, T> jsonMap = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                // The cast is unchecked, so a wrong T only fails where the caller reads the value.
                jsonMap.put(key, (T) jsonObject.get(key));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return jsonMap;
    }
}
