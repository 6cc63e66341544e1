/*
 * Subclass of Plugin that binds the base plugin to the Unity activity and reports its results to
 * Unity through Unity.send. The constructor stores the activity and its application context. It
 * then requests the advertising id, requests the GCM token and forwards any push payload that
 * launched the activity, in that order. runSafelyOnUiThread posts work to the activity's UI
 * thread. When given a method name, it sends a caught exception's message to Unity under that name
 * instead of letting the exception escape.
 */
package com.landetor.plugin.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landetor.plugin.Plugin;
import com.landetor.plugin.utils.actions.ActionT1;

public class GOWUnityPlugin extends Plugin {

    public Activity _activity = null;
    private static final String TAG = "GOW.GOWUnityPlugin";
    private Context _context = null;
    private String _advertisingId;
    private String _gameId;

    public GOWUnityPlugin(Activity activity, String gameKey, String gameId, String publicKey) {
        super(activity.getApplication(), gameKey, gameId, publicKey);

        Log.i(TAG, "GOWUnityPlugin.constructor");

        _activity = activity;
        _context = _activity.getApplicationContext();

        _gameId = gameId;

        // requestAdvertisingId resolves to the override at the bottom of this class, which reports
        // the id as "AndroidOnAdvertisingId".
        requestAdvertisingId();
        requestGCMToken();

        processNotification();
    }

    private void setGameId(String gameKey) {
    }

    /**
     * Reads the launching intent's "pushJson" extra and forwards the string unchanged as
     * "AndroidPushMessage", the same event GOWMessenger.sendPushMessage uses for clicked pushes.
     * Nothing is sent when the intent, its extras or the value is missing.
     */
    private void processNotification() {
        Intent intent = _activity.getIntent();

        if (intent != null) {
            if (intent.getExtras() == null) {
                return;
            }

            if (intent.getExtras().containsKey("pushJson")) {
                String pushJson = intent.getExtras().getString("pushJson");
                if (pushJson != null) {
                    Unity.send("AndroidPushMessage", pushJson);
                }
            }
        }
    }

    /**
     * Passes no callback name, so exceptions are only logged.
     */
    protected void runSafelyOnUiThread(Runnable r) {
        runSafelyOnUiThread(r, null);
    }

    public void runSafelyOnUiThread(final Runnable r, final String methodName) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    // The caller's method name doubles as the error event, and its data is the
                    // exception message, which Unity.send turns into an empty string when null.
                    if (methodName != null) {
                        Unity.send(methodName, e.getMessage());
                    }

                    Log.e(TAG, "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void requestAdvertisingId() {
        requestAdvertisingId(new ActionT1<String>() {
            @Override
            public void doAction(String advertisingId) {
                Unity.send("AndroidOnAdvertisingId", advertisingId);
            }
        });
    }
}
