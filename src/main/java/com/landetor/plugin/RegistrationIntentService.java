/*
 * Runs on the IntentService worker thread. Each intent yields one push token for the sender named
 * in its extra, and the steps go fetch, store, then report. Any exception is caught and logged, so
 * a failure never escapes the service.
 */
package com.landetor.plugin;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.utils.LogUtils;

/**
 * Gets a push token for the sender in the "gameId" extra, stores it and posts it to the server.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(intent.getStringExtra("gameId"), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            LogUtils.d(TAG, "Token received: " + token);

            // StoredSettings throws DataStorageNotInitializedException until DataStorage.init has
            // run, so init is called here before the token is stored and read back.
            DataStorage.init(this);
            StoredSettings.setToken(token);
            Client.token(this, StoredSettings.getGameKey(), StoredSettings.getAdvertisingID(), token);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }
}
