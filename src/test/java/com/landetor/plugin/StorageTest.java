/*
 * Checks that storage refuses use before DataStorage.init, and that saved nodes and settings
 * survive restartProcess, which clears memory but keeps SharedPreferences.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;

import org.junit.Test;

public class StorageTest extends PluginTestBase {

    @Test
    public void nodesAndSettingsReadBackAfterARestart() throws Exception {
        try {
            StoredSettings.getToken();
            fail("storage was not set up");
        } catch (DataStorageNotInitializedException expected) {
        }

        DataStorage.init(app);
        // Only "a" with its child "b" should reach the prefs. "x" is removed before the save, and
        // "gone" is saved, then removed and saved again.
        DataStorage.getDataNode("a", true).getNode("b", true).set("c", 1);
        DataStorage.getDataNode("a", true).getNode("x", true).set("c", 3);
        DataStorage.getDataNode("a", true).remove("x");
        DataStorage.save();
        DataStorage.getDataNode("gone", true).set("c", 2);
        DataStorage.save();
        DataStorage.removeNode("gone");
        DataStorage.save();
        StoredSettings.setServer("http://127.0.0.1:1");
        StoredSettings.setGameKey("game-key");
        StoredSettings.setToken("token-1");
        // These setters run after the last save yet read back after the restart, so each is
        // expected to persist on its own.
        StoredSettings.setAdvertisingID("user-1");
        assertEquals("{\"b\":{\"c\":1}}", app.getSharedPreferences("gow_key", Context.MODE_PRIVATE).getString("a", null));

        restartProcess();
        DataStorage.init(app);
        // Asking for a removed node with create set to true gives an empty one.
        assertEquals("{}", DataStorage.getDataNode("gone", true).toJSON().toString());
        assertEquals(1, DataStorage.getDataNode("a", true).getNode("b", false).toJSON().getInt("c"));
        assertEquals("http://127.0.0.1:1", StoredSettings.getServer());
        assertEquals("game-key", StoredSettings.getGameKey());
        assertEquals("token-1", StoredSettings.getToken());
        assertEquals("user-1", StoredSettings.getAdvertisingID());
    }
}
