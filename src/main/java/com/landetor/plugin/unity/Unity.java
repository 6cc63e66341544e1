/*
 * Bridges the Android plugin and the Unity player. check finds com.unity3d.player.UnityPlayer by
 * reflection and caches its currentActivity and its static UnitySendMessage method. Every send
 * then goes through that cached method to a named Unity game object. init must run before the
 * other calls. It resolves the activity, registers the plugin with GOWAndroid, sets up storage and
 * the server URL, replays a stored device token, subscribes to notification events and finally
 * sends "Inited". The remaining static methods are entry points that fetch notifications, tokens
 * or dialog answers and report them back through GOWMessenger.
 */
package com.landetor.plugin.unity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.landetor.plugin.GOWAndroid;
import com.landetor.plugin.GOWForegroundChecker;
import com.landetor.plugin.GOWNotifications;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.ui.DefaultAlertDialog;
import com.landetor.plugin.utils.GOWWaitAndCheck;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.Action;
import com.landetor.plugin.utils.actions.ActionT1;
import com.landetor.plugin.utils.functions.FunctionT1;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Unity {

    public static final String TAG = "GOW.Unity";

    /**
     * Filled by check. send does nothing while the activity or the method is still null.
     */
    private static Method _sendMessageMethod;
    private static Activity _unity;
    private static Class<?> _unityPlayerClass;


    public static void init(String serverUrl, String gameKey, String gameId, String publicKey) {
        Log.i(TAG, "Unity.init");

        // The activity has to be resolved first, because both the plugin and DataStorage are
        // created from it.
        Unity.check();

        GOWAndroid.init(_unity, new GOWUnityPlugin(_unity, gameKey, gameId, publicKey));

        try {
            DataStorage.init(_unity);
            StoredSettings.setServer(serverUrl);
            // A token already in storage is sent right away, and a null or empty value is skipped.
            String storedDeviceToken = StoredSettings.getToken();
            if (storedDeviceToken != null && !storedDeviceToken.isEmpty()) {
                GOWMessenger.sendDeviceToken(storedDeviceToken);
            }
        } catch (DataStorageNotInitializedException e) {
            // A storage failure is only logged, so the listeners below are still registered and
            // "Inited" is still sent.
            LogUtils.e(TAG, e);
        }

        // Each newly added notification triggers a foreground check, and the full list is pushed
        // to Unity without removing anything only when the app is in front.
        GOWNotifications.notificationAdded.addListener(new Action() {
            @Override
            public void doAction() {
                GOWForegroundChecker.checkApplicationInForeground(_unity, new ActionT1<Boolean>() {
                    @Override
                    public void doAction(Boolean isActive) {
                        if (isActive) {
                            LogUtils.d(TAG, "Now request notifications");
                            Unity.requestNotifications(false);

                        } else {
                            LogUtils.e(TAG, "Unity is not active");
                        }
                    }
                });
            }
        });

        // A tapped push is handed to Unity as it is.
        GOWNotifications.notificationClicked.addListener(new ActionT1<Bundle>() {
            @Override
            public void doAction(Bundle data) {
                GOWMessenger.sendPushMessage(data);
            }
        });

        // Sent last, so a stored token reaches Unity before "Inited".
        Unity.send("Inited", null);
    }

    /**
     * Events go to the game object named "LandeTor" by default, so Unity needs an object with that
     * name to receive them.
     */
    public static void send(String event, String data) {
        send("LandeTor", event, data);
    }

    public static void send(String gameObject, String event, String data) {

        // The reflected call expects three strings, so a null payload becomes an empty string.
        if (data == null)
            data = "";

        Log.i(TAG, "Unity send : " + "\nGO=" + gameObject + " \nEvent=" + event + " \nData=" + data);

        // Repeats the lookup on every call while the activity is unknown, and messages sent before
        // it is found are neither delivered nor queued.
        check();

        if (_unity != null && _sendMessageMethod != null) {
            // Send message to Unity
            try {
                // call UnitySendMessage
                _sendMessageMethod.invoke(null, gameObject, event, data);
            }
            catch (IllegalArgumentException e) {
                // Every reflection failure is only logged, and that event is lost.
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        }
    }

    /**
     * Both getters return null if the lookup has failed.
     */
    public static Activity getActivity() {
        check();
        return _unity;
    }
    public static Class<?> getActivityClass() {
        check();
        return _unityPlayerClass;
    }

    /**
     * The lookup runs again whenever _unity is null. The class and method are assigned before the
     * field is read, so they can stay cached while the activity is still missing.
     */
    private static void check() {
        if (_unity == null) {
            try {
                // grab the current Unity activity
                _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field curActivity = _unityPlayerClass.getField("currentActivity");

                // grab the UnitySendMessage method
                _sendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);

                // currentActivity is a static field, so the object passed to Field.get is ignored.
                _unity = (Activity) curActivity.get(_unityPlayerClass);

                if (_unity == null) {
                    Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
            } catch (ClassNotFoundException e) {
                Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
            } catch (NoSuchFieldException e) {
                Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
            } catch (Exception e) {
                Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
            }
        }
    }

    /**
     * Polls storage on a background thread every 500 ms until a non-empty token exists, then sends
     * it. Storage errors count as "not yet", so polling continues.
     */
    public static void requestDeviceToken() {
        GOWWaitAndCheck.WaitForCondition(new FunctionT1<Boolean>() {
            @Override
            public Boolean solve() {
                Boolean isTokenPresent;

                try
                {
                    String token = StoredSettings.getToken();
                    isTokenPresent = token != null && !token.isEmpty();
                }
                catch (DataStorageNotInitializedException e)
                {
                    isTokenPresent = false;
                    LogUtils.e(TAG, e);
                }

                return isTokenPresent;
            }
        }, new Action() {
            @Override
            public void doAction() {
                try {
                    // The token is read again here because the condition returns only a boolean.
                    String token = StoredSettings.getToken();
                    GOWMessenger.sendDeviceToken(token);
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }
        });
    }

    /**
     * Sends two events in order: "AndroidCurrentPushMessage" first, then "AndroidPushMessages"
     * with the list. The same removeAfter flag is passed to both lookups.
     */
    public static void requestNotifications(boolean removeAfter) {
        requestCurrentNotification(removeAfter);

        Log.i(TAG, "requestNotifications :: clean after: " + removeAfter);
        GOWMessenger.sendPushMessages(_unity, GOWNotifications.getNotifications(_unity, removeAfter));
    }

    public static void requestCurrentNotification(boolean removeAfter) {
        Log.i(TAG, "requestCurrentNotification");
        GOWMessenger.sendCurrentPushMessage(_unity, GOWNotifications.getCurrentNotification(_unity, removeAfter));
    }

    /**
     * Cancels only the status-bar entry, using the stored "notificationID". An unknown pushId or a
     * missing field does nothing.
     */
    public static void cancelNotification(String pushId) {
        JSONObject notification = GOWNotifications.getNotification(_unity, pushId);

        if (notification != null) {
            try {
                if (notification.has(GOWNotifications.NOTIFICATION_ID_KEY)) {
                    int notifBarId = notification.getInt(GOWNotifications.NOTIFICATION_ID_KEY);
                    GOWNotifications.cancelNotification(_unity, notifBarId);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    public static void removeNotification(String pushId) {
        Log.i(TAG, "removeNotification: " + pushId);
        GOWNotifications.removeNotification(_unity, pushId, true);
    }

    /**
     * Shows a dialog with at most two buttons. Labels after the second are ignored, and an empty
     * array shows nothing. Each listener reports buttons[0] or buttons[1] through
     * sendDefaultDialogCallback, so Unity learns the choice by its label text.
     */
    public static void showDefaultDialog(final String title, final String message, final String[] buttons) {
        try {
            // This JSON is built only for the debug log and is never sent.
            JSONObject logJSON = new JSONObject();
            logJSON.put("title", title);
            logJSON.put("message", message);
            JSONArray buttonsArr = new JSONArray();
            for (String btn : buttons) {
                buttonsArr.put(btn);
            }
            logJSON.put("buttons", buttonsArr);
            LogUtils.d(TAG, "Show dialog :" + logJSON.toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        if (buttons.length == 0) {
            LogUtils.d(TAG, "Cant show dialog without buttons");
        } else if (buttons.length == 1) {
            DefaultAlertDialog.showDialog(_unity, title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GOWMessenger.sendDefaultDialogCallback(_unity, buttons[0]);
                }
            });
        } else if (buttons.length > 1) {
            DefaultAlertDialog.showDialog(_unity, title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GOWMessenger.sendDefaultDialogCallback(_unity, buttons[0]);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GOWMessenger.sendDefaultDialogCallback(_unity, buttons[1]);
                }
            });
        }
    }
}
