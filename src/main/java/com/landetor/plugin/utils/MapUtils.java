/*
 * Map-named aliases that delegate to JsonUtils. They behave exactly the same, including keys
 * stored by their toString and partial results on JSON errors.
 */
package com.landetor.plugin.utils;

import java.util.Map;

import org.json.JSONObject;

public class MapUtils {

    public static <T> Map<String, T> toMap(JSONObject json) {
        return JsonUtils.toMap(json);
    }

    public static <T1, T2> JSONObject toJSON(Map<T1, T2> map) {
        return JsonUtils.toJSON(map);
    }

    public static <T1, T2> String toJSONString(Map<T1, T2> map) {
        return toJSON(map).toString();
    }
}
