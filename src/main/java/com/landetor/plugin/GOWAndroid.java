/*
 * Holds static, process-wide plugin state: the Application, the Plugin instance and a
 * GOWActivitiesHandler, all set by init. Every public init overload ends in the protected
 * init(Activity, String, Plugin). Those overloads build a Plugin from the three keys or read the
 * server URL through Client.getServerUrl. The core init sets up logging, storage and the stored
 * server URL, then creates the handler. isLaunched turns true once the application and the plugin
 * are both set, and checkActive combines that with a foreground check.
 */
package com.landetor.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

/**
 * Main static GOWAndroid plugin object.
 */
public class GOWAndroid {
    ///////////////////////////////////////////////////////////////////////////
    /////////// CONSTANTS
    ///////////////////////////////////////////////////////////////////////////
    public static final String TAG = "GOWAndroid";

    ///////////////////////////////////////////////////////////////////////////
    /////////// VARIABLES
    ///////////////////////////////////////////////////////////////////////////
    private static Application _application;
    private static Plugin _plugin;
    private static GOWActivitiesHandler _activitiesHandler;

    ///////////////////////////////////////////////////////////////////////////
    /////////// GETTERS
    ///////////////////////////////////////////////////////////////////////////
    public static boolean isLaunched() {
        LogUtils.d(TAG, "isLaunched: " + (_plugin != null && _application != null));
        // Both fields must be non-null; whether the handler exists plays no part in this result.
        return _plugin != null && _application != null;
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////// PUBLIC
    ///////////////////////////////////////////////////////////////////////////
    public static GOWActivitiesHandler getActivitiesHandler() {
        return _activitiesHandler;
    }

    /**
     * The result arrives later, from an asynchronous foreground check. It is true only when the
     * plugin is launched and the app's process is in the foreground. With a null callback the
     * check still runs, but nothing is delivered.
     */
    public static void checkActive(final ActionT1<Boolean> isActive) {
        ActionT1<Boolean> onComplete = new ActionT1<Boolean>() {
            @Override
            public void doAction(Boolean active) {
                if (isActive != null) {
                    isActive.doAction(GOWAndroid.isLaunched() && active);
                }
            }
        };

        GOWForegroundChecker.checkApplicationInForeground(onComplete);
    }

    public static Plugin getPlugin() {
       return _plugin;
    }

    /**
     * Returns the same Application as getApplication, or null before init.
     */
    public static Context getContext() {
        return _application;
    }

    public static Application getApplication() {
        return _application;
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////// INIT
    ///////////////////////////////////////////////////////////////////////////
    protected static void init(Activity activity, String serverUrl, Plugin plugin) {
        LogUtils.init(activity);

        // Both fields are set before storage setup, so isLaunched can become true even if that
        // setup throws.
        _application = activity.getApplication();
        _plugin = plugin;
        // A DataStorageNotInitializedException is only logged and init continues. The server URL
        // may then go unsaved while the handler is still created.
        try {
            DataStorage.init(_application);
            StoredSettings.setServer(serverUrl);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }

        if (_application != null) {
            LogUtils.d(TAG, "Create checker");
            if (_application instanceof Application) {
                LogUtils.d(TAG, "GOWActivitiesHandler is created");
                // The handler is built from the activity that was passed in, not from the
                // Application.
                _activitiesHandler = new GOWActivitiesHandler(activity);
            } else {
                LogUtils.e(TAG, "Application Context is not Application");
            }
        }
    }

    public static void init(Activity activity, String serverUrl, String gameKey, String gameId, String publicKey) {
        // The Plugin is built from the activity's Application and the three keys, and the given
        // server URL is kept.
        init(activity, serverUrl, new Plugin(activity.getApplication(), gameKey, gameId, publicKey));
    }

    public static void init(Activity activity, Plugin plugin) {
        // The server URL is read through Client.getServerUrl using the activity's Application.
        init(activity, Client.getServerUrl(activity.getApplication()), plugin);
    }

    public static void init(Activity activity, String gameKey, String gameId, String publicKey) {
        init(activity, Client.getServerUrl(activity.getApplication()), gameKey, gameId, publicKey);
    }
}
