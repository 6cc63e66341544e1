/*
 * Keeps a process-wide set of top-level data nodes backed by one private SharedPreferences file,
 * storing each node as a JSON string under its key. init must run first, or the other public calls
 * throw DataStorageNotInitializedException. Nodes are loaded on first request, cached, edited in
 * memory, and written back together by save.
 */
package com.landetor.plugin.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.Action;

import java.util.HashMap;

public class DataStorage {
    public static final String TAG = "GOWAndroid.DataStorage";

    public static final String GOW_DATA_KEY = "gow_key";

    private static SharedPreferences _sharedPref = null;
    private static HashMap<String, DataNode> _children;

    /**
     * Only fills in what is still unset, so repeated calls keep the existing preferences and
     * cache.
     */
    public static void init(Context context) {
        if (_sharedPref == null) {
            _sharedPref = context.getSharedPreferences(GOW_DATA_KEY, Context.MODE_PRIVATE);
        }

        if (_children == null) {
            _children = new HashMap<>();
        }
    }

    public static DataNode getDataNode(String key, boolean create) throws DataStorageNotInitializedException {
        if (_children == null || _sharedPref == null) {
            throw new DataStorageNotInitializedException();
        }
        return _children.containsKey(key) ? _children.get(key) : (create ? createNode(key) : null);
    }

    /**
     * A stored string that fails to parse yields an invalid node. That node is returned but not
     * cached, so the next request parses the string again.
     */
    private static DataNode createNode(String key) {
        String nodeData = null;
        if (_sharedPref.contains(key)) {
            nodeData = _sharedPref.getString(key, null);
        }
        DataNode node = new DataNode(key, nodeData);
        if (node.isValid()) {
            _children.put(key, node);
        }
        return node;
    }

    public static void removeNode(String key) throws DataStorageNotInitializedException {
        if (_children == null || _sharedPref == null) {
            throw new DataStorageNotInitializedException();
        }
        if (_children.containsKey(key)) {
            _children.remove(key);
        }
        // commit writes synchronously, so the key is gone from storage when this returns, even if
        // the node was never loaded.
        _sharedPref.edit().remove(key).commit();
    }

    public static void save() throws DataStorageNotInitializedException {
        save(null);
    }

    public static void save(Action onSaved) throws DataStorageNotInitializedException {
        if (_children == null || _sharedPref == null) {
            throw new DataStorageNotInitializedException();
        }

        SharedPreferences.Editor editor = _sharedPref.edit();
        for (DataNode value : _children.values()) {
            // Folds nested children into the node's object before it is serialised.
            value.save();
            editor.putString(value.getKey(), value.toJSON().toString());
        }
        editor.commit();

        LogUtils.d(TAG, JsonUtils.toJSON(_sharedPref.getAll()).toString());
        if (onSaved != null) {
            onSaved.doAction();
        }
    }
}
