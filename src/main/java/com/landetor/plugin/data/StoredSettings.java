/*
 * Reads and writes named string settings in the stored settings node. Each getter fetches the
 * node, creating it if absent, and returns null for a missing value. Each setter updates the node
 * and then saves every loaded node at once. DataStorage.init must have run first.
 */
package com.landetor.plugin.data;

public class StoredSettings {
    public static final String TOKEN_KEY = "token";
    public static final String GAME_KEY = "gameKey";
    public static final String IDFA_KEY = "advertisingID";
    public static final String SERVER_KEY = "server";
    public static final String GOW_SETTINGS_KEY = "settings";

    public static DataNode getSettings() throws DataStorageNotInitializedException {
        return DataStorage.getDataNode(GOW_SETTINGS_KEY, true);
    }

    public static String getGameKey() throws DataStorageNotInitializedException {
        return getSettings().getString(GAME_KEY);
    }

    /**
     * The save here persists all cached nodes, not only the settings node.
     */
    public static void setGameKey(String value) throws DataStorageNotInitializedException {
        getSettings().set(GAME_KEY, value);
        DataStorage.save();
    }

    public static String getAdvertisingID() throws DataStorageNotInitializedException {
        return getSettings().getString(IDFA_KEY);
    }

    public static void setAdvertisingID(String value) throws DataStorageNotInitializedException {
        getSettings().set(IDFA_KEY, value);
        DataStorage.save();
    }

    public static String getServer() throws DataStorageNotInitializedException {
        return getSettings().getString(SERVER_KEY);
    }

    public static void setServer(String serverAddress) throws DataStorageNotInitializedException {
        getSettings().set(SERVER_KEY, serverAddress);
        DataStorage.save();
    }

    public static String getToken() throws DataStorageNotInitializedException {
        return getSettings().getString(TOKEN_KEY);
    }

    public static void setToken(String token) throws DataStorageNotInitializedException {
        getSettings().set(TOKEN_KEY, token);
        DataStorage.save();
    }

}
