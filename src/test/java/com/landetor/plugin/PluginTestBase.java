/*
 * Gives the tests the sides outside the plug-in: the game's start, what Unity received (read back
 * from the log under UnityPlayer.TAG), a forced process importance, and polling helpers. The
 * helpers idle the main looper between checks, so both posted and background work can finish.
 * startFresh must run before anything touches the plug-in, since it resets the statics and the
 * server.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.unity.Unity;
import com.landetor.plugin.utils.events.Event;
import com.landetor.plugin.utils.events.EventT1;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test starts as a fresh process would: Robolectric keeps the plug-in's static fields between
 * tests, so they are cleared here. The game-server stand-in runs on 127.0.0.1 for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected Application app;
    protected GameServer server;

    @Before
    public void startFresh() throws Exception {
        restartProcess();
        // Cleared so nothing in the plug-in can reach an activity left from an earlier test.
        UnityPlayer.currentActivity = null;
        app = RuntimeEnvironment.getApplication();
        server = new GameServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Forgets what the plug-in holds in memory; SharedPreferences stay. */
    protected static void restartProcess() throws Exception {
        // Field names are looked up by string, so renaming any of them in the plug-in makes every
        // test fail here with NoSuchFieldException.
        clear(DataStorage.class, "_sharedPref", "_children");
        clear(GOWAndroid.class, "_application", "_plugin", "_activitiesHandler");
        clear(Unity.class, "_unity", "_sendMessageMethod", "_unityPlayerClass");
        // Fresh event objects drop the listeners that earlier tests added.
        GOWNotifications.notificationAdded = new Event();
        GOWNotifications.notificationClicked = new EventT1<>();
        GOWDevice.tokenReceived = new EventT1<>();
        GOWDevice.playerIdReceived = new EventT1<>();
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Passing null as the target works only because each named field is static; an
            // instance field would make set throw NullPointerException.
            field.set(null, null);
        }
    }

    /** The game's start: its activity comes up, then its script calls Unity.init. */
    protected UnityPlayerActivity startUnity(Intent launchIntent) throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launchIntent).setup().get();
        // Waiting for AndroidOnAdvertisingId lets init's work settle before the test goes on.
        Unity.init(server.getUrl(), "game-key", "game-id", "public-key");
        waitForUnity("AndroidOnAdvertisingId");
        return activity;
    }

    /** What Unity got so far, each as "Method: data". */
    protected static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Log lines start with the nine-character prefix "LandeTor."; for example
            // "LandeTor.Inited: " becomes "Inited: ".
            messages.add(item.msg.substring("LandeTor.".length()));
        }
        return messages;
    }

    /** Runs the main looper until Unity gets the method, and returns the data of its first call. */
    protected static String waitForUnity(final String method) throws Exception {
        // A one-element array because the anonymous Callable cannot assign a local variable.
        final String[] data = new String[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String message : unityMessages()) {
                    if (message.startsWith(method + ": ")) {
                        // Skips the method name plus ": ", so "AndroidOnDeviceToken: t1" yields
                        // "t1". The scan runs in log order, so the first call wins even if later
                        // ones came.
                        data[0] = message.substring(method.length() + 2);
                        return true;
                    }
                }
                return false;
            }
        });
        return data[0];
    }

    protected static void waitForSize(final List<?> list, final int size) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses at least rather than exactly, so extra items added meanwhile do not make
                // the wait time out.
                return list.size() >= size;
            }
        });
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds with a 50 ms sleep, about ten seconds. Each round idles the main looper
        // first, so posted callbacks run before the condition is checked.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out");
    }

    /** The arguments of the next request that the server stand-in got, which must be command. */
    protected JSONObject nextRequest(String command) throws Exception {
        // Waits up to five seconds for the next request. Requests are taken in arrival order, so
        // each test must consume them in the order it sends them.
        JSONObject request = server.nextRequest(5000);
        assertNotNull("no " + command + " request", request);
        assertEquals(command, request.getString("command"));
        return request.getJSONObject("args");
    }

    protected void setForeground(boolean foreground) {
        // Robolectric's ActivityManager then reports only this one process, with this app's
        // package name and pid; IMPORTANCE_CACHED serves as background.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = foreground
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }
}
