/*
 * Sets up the plugin for a game. The constructor initializes DataStorage, stores the game key in
 * StoredSettings and starts RegistrationIntentService with the game id. The advertising ID is
 * fetched on a background thread, then cached in the instance and in StoredSettings, so later
 * requests are answered at once.
 */
package com.landetor.plugin;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Plugin {
    private static final String TAG = "GOWAndroid.Plugin";

    public Application _application;
    private String _publicKey;
    private String _gameId;

    private String _advertisingId;

    /**
     * DataStorage.init runs before StoredSettings.setGameKey; if storing the key fails, the error
     * is logged and construction goes on to request the token.
     */
    public Plugin(Application application, String gameKey, String gameId, String publicKey) {
        Log.i(TAG, "Plugin.constructor");
        DataStorage.init(application);

        _application = application;
        _gameId = gameId;

        try {
            StoredSettings.setGameKey(gameKey);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }

        _publicKey = publicKey;

        requestGCMToken();
    }

    private void setGameId(String gameId) {

    }

    /**
     * Starts the lookup with a callback that does nothing, so it only fills the cache and
     * StoredSettings.
     */
    public void requestAdvertisingId() {
        requestAdvertisingId(new ActionT1<String>() {
            @Override
            public void doAction(String advertisingId) {

            }
        });
    }

    /**
     * With a cached ID the callback runs at once on the caller's thread; otherwise it runs later
     * on the worker thread. If the lookup throws, the callback never runs, since the exception is
     * only logged.
     */
    public void requestAdvertisingId(final ActionT1<String> onAdvertisingId) {
        Log.i(TAG, "Plugin.requestAdvertisingId");

        if(_advertisingId != null && !_advertisingId.isEmpty()) {
            if(onAdvertisingId != null)
                onAdvertisingId.doAction(_advertisingId);

            return;
        }

        // AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main
        // thread, so the lookup runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "AdvertaisingID requested");
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(_application);
                    _advertisingId = info.getId();

                    Log.i(TAG, "AdvertisingID: " + _advertisingId);
                    StoredSettings.setAdvertisingID(_advertisingId);

                    if(onAdvertisingId != null)
                        onAdvertisingId.doAction(_advertisingId);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        }).start();
    }

    /**
     * Passes the game id as the gameId extra; the constructor calls this once, and it can be
     * called again later.
     */
    public void requestGCMToken() {
        Log.i(TAG, "Plugin.GCM requested");

        Intent intent = new Intent(_application, RegistrationIntentService.class);
        intent.putExtra("gameId", _gameId);
        _application.startService(intent);
    }
}
