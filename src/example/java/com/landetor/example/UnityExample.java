package com.landetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.landetor.plugin.RegistrationIntentService;
import com.landetor.plugin.unity.Unity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: does the Unity game's part and no more. It starts the game's activity and the
 * server stand-in, then makes the calls that the game's scripts make, and prints what Unity got.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(0);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        Unity.init(server.getUrl(), "example-game-key", "example-game-id", "example-public-key");
        waitForUnity("AndroidOnAdvertisingId");

        // Android runs the services that init started; Robolectric only records them.
        Application application = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(application).getNextStartedService()) != null) {
            Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        }

        Unity.requestDeviceToken();
        waitForUnity("AndroidOnDeviceToken");
        Unity.requestNotifications(false);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity got " + item.msg);
        }
        while (server.nextRequest(1000) != null) {
            // The server stand-in prints each request it gets; wait until they stop coming.
        }
        server.stop();
    }

    private static void waitForUnity(String method) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
                if (item.msg.contains("." + method + ":")) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Unity got no " + method);
    }
}
