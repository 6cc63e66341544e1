/*
 * Feeds simulated push broadcasts through the plug-in's receiver and checks three outcomes. In the
 * foreground the push is stored, reported as delivered and handed to Unity with no status-bar
 * entry. In the background it is posted as a notification whose ID is the pushID's hashCode. A
 * click on that notification reopens the game through GOWActivity. Work posted to the main looper
 * is flushed with idle, and work on other threads is awaited with waitUntil or the server's
 * request queue.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.utils.actions.ActionT1;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltefen.sizzlingsummerhot.androidresources.R;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationsTest extends PluginTestBase {
    /**
     * The action a push message is broadcast with; the plug-in's receivers and the extra receiver
     * in the third test match on it.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Builds a push with title and subtitle extras. A null pushId leaves the pushID extra out, the
     * case the third test covers.
     */
    private Intent push(String pushId) {
        Intent intent = new Intent(RECEIVE).putExtra("title", "Hello").putExtra("subtitle", "World");
        return pushId == null ? intent : intent.putExtra("pushID", pushId);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polled through waitUntil because the background notification is posted only after work that
     * the broadcast sets off, such as the picture download.
     */
    private Callable<Boolean> notificationCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications()).size() == count;
            }
        };
    }

    /** Foreground checks run one after another, so once this one answers the earlier ones have. */
    private void waitForForegroundChecks() throws Exception {
        final List<Boolean> answers = new ArrayList<>();
        GOWForegroundChecker.checkApplicationInForeground(app, new ActionT1<Boolean>() {
            @Override
            public void doAction(Boolean isActive) {
                answers.add(isActive);
            }
        });
        waitForSize(answers, 1);
    }

    @Test
    public void pushInTheForegroundIsStoredReportedAndSentToUnity() throws Exception {
        startUnity(null);
        setForeground(true);

        app.sendOrderedBroadcast(push("p1"), null);
        // Idling runs the ordered broadcast's receivers, which Robolectric queues on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[\"p1\"]", nextRequest("sdk.push").getJSONArray("delivered").toString());
        assertTrue(waitForUnity("AndroidPushMessages").contains("\"pushID\":\"p1\""));
        assertEquals("{}", waitForUnity("AndroidCurrentPushMessage"));
        // The stored push gets notificationID "p1".hashCode(). That is the same ID scheme the
        // background test uses to read back a posted notification.
        assertEquals("p1".hashCode(), GOWNotifications.getNotification(app, "p1").getInt("notificationID"));
        // A late foreground check could still post a notification, so all pending checks are
        // drained before asserting none.
        waitForForegroundChecks();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void pushInTheBackgroundIsPostedWithItsPicture() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stat_notify_small.png"));
        // Serves the real small-icon PNG from a local HTTP server on a free port, so the gow_img
        // URL in the push can be downloaded as the big picture.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/push.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            }
        });
        images.start();
        setForeground(false);
        Intent intent = push("p2").putExtra("gow_img", "http://127.0.0.1:" + images.getAddress().getPort() + "/push.png");

        app.sendOrderedBroadcast(intent, null);
        // Posting waits for the image download, so the test polls for the notification before
        // stopping the image server.
        waitUntil(notificationCount(1));
        images.stop(0);

        assertEquals("p2", GOWNotifications.getNotification(app, "p2").getString("pushID"));
        Notification notification = shadowOf(notifications()).getNotification("p2".hashCode());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_notify_small, notification.getSmallIcon().getResId());
        // Android's vibrate pattern: a 500 ms delay, then 1000 ms on.
        assertArrayEquals(new long[]{500, 1000}, notification.vibrate);
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushWithoutPushIdIsShownOnlyWhenNoOtherReceiverTakesIt() throws Exception {
        // No Unity and no foreground state are set up here. The push has no pushID; one
        // notification is posted and nothing is expected in the stored list.
        app.sendOrderedBroadcast(push(null), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications()).size());
        DataStorage.init(app);
        assertTrue(GOWNotifications.getNotifications(app, false).isEmpty());

        // Registers a second receiver for the same action in the package manager. After the next
        // push, the test expects the notification count to stay at one.
        ComponentName other = new ComponentName(app, "com.example.OtherPushReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter(RECEIVE));
        app.sendOrderedBroadcast(push(null), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void clickReportsMovesThePushTellsUnityAndOpensTheGame() throws Exception {
        startUnity(null);
        setForeground(false);
        final List<String> clicked = new ArrayList<>();
        GOWNotifications.notificationClicked.addListener(new ActionT1<Bundle>() {
            @Override
            public void doAction(Bundle data) {
                clicked.add(data.getString("pushID"));
            }
        });
        app.sendOrderedBroadcast(push("p-5"), null);
        waitUntil(notificationCount(1));
        // The click intent is the one saved in the notification's content PendingIntent. Launching
        // GOWActivity with it plays the user's tap.
        Intent click = shadowOf(shadowOf(notifications()).getNotification("p-5".hashCode()).contentIntent).getSavedIntent();

        ActivityController<GOWActivity> controller = Robolectric.buildActivity(GOWActivity.class, click).setup();
        GOWActivity activity = controller.get();

        // The server gets two push reports in order: delivered when the notification is posted,
        // reacted when it is clicked.
        assertEquals("[\"p-5\"]", nextRequest("sdk.push").getJSONArray("delivered").toString());
        assertEquals("[\"p-5\"]", nextRequest("sdk.push").getJSONArray("reacted").toString());
        assertEquals(Collections.singletonList("p-5"), clicked);
        JSONObject message = new JSONObject(waitForUnity("AndroidPushMessage"));
        assertEquals("p-5", message.getString("pushID"));
        assertEquals("Hello", message.getString("title"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p-5", opened.getStringExtra("pushID"));
        // A resume without a new intent must not replay the click. Only newIntent with the click
        // intent fires the listener again and opens the game once more, exactly once.
        controller.pause().resume();
        assertEquals(Collections.singletonList("p-5"), clicked);
        controller.pause().newIntent(click).resume();
        assertEquals(Arrays.asList("p-5", "p-5"), clicked);
        assertEquals("p-5", shadowOf(activity).getNextStartedActivity().getStringExtra("pushID"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a simulated restart, the stored state shows the click moved the push out of the
        // list and into the current-notification slot.
        restartProcess();
        DataStorage.init(app);
        assertNull(GOWNotifications.getNotification(app, "p-5"));
        assertEquals("p-5", GOWNotifications.getCurrentNotification(app, false).getString("pushID"));
    }

    @Test
    public void clickWithoutPushIdOpensTheGameAtOnceAndWithoutExtrasDoesNothing() throws Exception {
        startUnity(null);
        Intent plain = new Intent(app, GOWActivity.class).putExtra("title", "Hello");
        GOWActivity activity = Robolectric.buildActivity(GOWActivity.class, plain).setup().get();
        // A click intent without pushID opens the game at once, passes its extras on, and sends
        // Unity no AndroidPushMessage. An intent with no extras starts nothing.
        assertEquals("Hello", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        assertFalse(unityMessages().toString().contains("AndroidPushMessage:"));

        activity = Robolectric.buildActivity(GOWActivity.class, new Intent(app, GOWActivity.class)).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
