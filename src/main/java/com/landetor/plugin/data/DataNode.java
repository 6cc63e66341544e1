/*
 * Wraps one JSON object as a node in a string-keyed tree. Child objects are parsed into nested
 * nodes only when first requested, and are then cached. Reads and writes go straight to the
 * wrapped object. Child nodes keep their own copies until save() writes each one back under its
 * key, so save() must run before this object is serialised if changes in children are to appear.
 */
package com.landetor.plugin.data;

import com.landetor.plugin.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNode {
    private JSONObject _json;
    /**
     * Child nodes already handed out by getNode, keyed by child key; save() walks this map.
     */
    private HashMap<String, DataNode> _children;
    private String _key;

    /**
     * A null or empty string gives an empty object. Text that fails to parse is logged and leaves
     * _json null, which isValid reports as false.
     */
    public DataNode(String key, String jsonString) {
        try {
            _key = key;
            _children = new HashMap<>();
            if (jsonString == null || jsonString.length() == 0) {
                _json = new JSONObject();
            } else {
                _json = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
        }
    }

    public DataNode(String key) {
        this(key, null);
    }

    /**
     * Returns the cached child first. Otherwise it parses the stored child object, or, with create
     * set, makes an empty node. A stored value that is not an object is logged and yields null.
     * Invalid nodes are returned but not cached.
     */
    public DataNode getNode(String childKey, boolean create) {
        DataNode result = null;
        if (_children.containsKey(childKey)) {
            result = _children.get(childKey);
        } else {
            try {
                if (_json.has(childKey)) {
                    result = new DataNode(childKey, _json.getJSONObject(childKey).toString());
                } else if (create) {
                    result = new DataNode(childKey);
                }
            } catch (JSONException e) {
                LogUtils.e(DataStorage.TAG, e);
            }
            if (result != null && result.isValid()) {
                _children.put(childKey, result);
            }
        }
        return result;
    }

    public boolean isValid() {
        return _json != null;
    }

    public String getKey() {
        return _key;
    }

    public Iterator<String> getKeys() {
        return _json.keys();
    }

    public JSONObject toJSON() {
        return _json;
    }

    public String getString(String key) {
        String result = null;
        try {
            if (_json.has(key)) {
                result = _json.getString(key);
            }
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
        }
        return result;
    }

    public JSONObject getJSONObject(String key) {
        JSONObject result = null;
        try {
            if (_json.has(key)) {
                result = _json.getJSONObject(key);
            }
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
        }
        return result;
    }

    public void set(String key, Object value) {
        try {
            _json.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
        }
    }

    /**
     * Drops both the stored value and any cached child, so a later save() cannot write the child
     * back.
     */
    public void remove(String key) {
        _json.remove(key);
        _children.remove(key);
    }

    /**
     * Works depth first: each child folds its own children in before its object replaces the value
     * under its key here.
     */
    public void save() {
        for (DataNode child : _children.values()) {
            child.save();
            set(child.getKey(), child.toJSON());
        }
    }
}
