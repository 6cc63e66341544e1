/*
 * Provides the player id and the stored push token in two ways: a per-call callback and the static
 * events playerIdReceived and tokenReceived, which receive every result. getPlayerId asks the
 * plugin for an advertising id. getToken reads the token from StoredSettings; if none is stored
 * yet, it polls on a background thread every 500 ms until one appears. Each failure delivers null
 * to both the callback and the event, with the callback always called before the event.
 */
package com.landetor.plugin;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;
import com.landetor.plugin.utils.events.EventT1;

public class GOWDevice {
    /**
     * Raised with every token getToken delivers, including null on failure.
     */
    public static EventT1<String> tokenReceived = new EventT1<>();
    public static EventT1<String> playerIdReceived = new EventT1<>();

    ///////////////////////////////////////////////////////////////////////////
    /////////// VARIABLES
    ///////////////////////////////////////////////////////////////////////////
    private static String _deviceToken;

    /**
     * Relies on GOWAndroid.init having set the plugin. The wrapper calls the optional callback
     * first, then raises playerIdReceived.
     */
    public static void getPlayerId(final ActionT1<String> onPlayerId) {
        ActionT1<String> newOnPlayerId = new ActionT1<String>() {
            @Override
            public void doAction(String playerId) {
                if (onPlayerId != null) {
                    onPlayerId.doAction(playerId);
                }
                playerIdReceived.doAction(playerId);
            }
        };
        GOWAndroid.getPlugin().requestAdvertisingId(newOnPlayerId);
    }

    public static void getToken(final ActionT1<String> onToken) {
        try {
            // Storage is set up from the GOWAndroid context on every call, before the token is
            // read.
            DataStorage.init(GOWAndroid.getContext());
            String token = StoredSettings.getToken();
            // A null or empty token counts as missing and starts polling.
            if (token != null && !token.isEmpty()) {
                LogUtils.d(GOWAndroid.TAG, "TOKEN: received");
                if (onToken != null) {
                    onToken.doAction(token);
                }
                tokenReceived.doAction(token);
            } else {
                // Poll storage until a token is saved
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.d(GOWAndroid.TAG, "GCM Token requested");
                            String newToken = StoredSettings.getToken();
                            // This loop has no upper bound: it waits in 500 ms steps until some
                            // other code saves a token. The callback and the event then run on
                            // this background thread, not on the caller's.
                            while (newToken == null || newToken.isEmpty()) {
                                Thread.sleep(500);
                                newToken = StoredSettings.getToken();
                            }
                            if (onToken != null) {
                                onToken.doAction(newToken);
                            }
                            tokenReceived.doAction(newToken);
                        } catch (IllegalStateException e) {
                            LogUtils.e(GOWAndroid.TAG, e);
                            if (onToken != null) {
                                onToken.doAction(null);
                            }
                            tokenReceived.doAction(null);
                        } catch (DataStorageNotInitializedException e) {
                            LogUtils.e(GOWAndroid.TAG, e);
                            if (onToken != null) {
                                onToken.doAction(null);
                            }
                            tokenReceived.doAction(null);
                        } catch (InterruptedException e) {
                            LogUtils.e(GOWAndroid.TAG, e);
                            if (onToken != null) {
                                onToken.doAction(null);
                            }
                            tokenReceived.doAction(null);
                        }
                    }
                }).start();
            }
        } catch (DataStorageNotInitializedException e) {
            // Storage setup failed before any read, so null is delivered at once on the caller's
            // thread.
            LogUtils.e(GOWAndroid.TAG, e);
            if (onToken != null) {
                onToken.doAction(null);
            }
            tokenReceived.doAction(null);
        }
    }
}
