/*
 * Exercises the Unity bridge from the game's side. Each test starts the game through startUnity,
 * calls the static Unity methods a script would, and reads what Unity received from the log. It
 * covers init's message order, push queries, cancel and remove, native dialogs, and error
 * reporting from the UI thread.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.unity.GOWUnityPlugin;
import com.landetor.plugin.unity.Unity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UnityTest extends PluginTestBase {

    @Test
    public void initStoresSettingsAndSendsIdPushTokenThenInited() throws Exception {
        DataStorage.init(app);
        // A token stored before init is what init is expected to send to Unity as
        // AndroidOnDeviceToken.
        StoredSettings.setToken("stored-token");
        Intent launch = new Intent().putExtra("pushJson", "{\"pushID\":\"p0\"}");

        startUnity(launch);

        assertEquals(server.getUrl(), StoredSettings.getServer());
        assertEquals("game-key", StoredSettings.getGameKey());
        assertEquals(StoredSettings.getAdvertisingID(), waitForUnity("AndroidOnAdvertisingId"));
        List<String> messages = unityMessages();
        int push = messages.indexOf("AndroidPushMessage: {\"pushID\":\"p0\"}");
        int token = messages.indexOf("AndroidOnDeviceToken: stored-token");
        int inited = messages.indexOf("Inited: ");
        // Required order: the launch push from the pushJson extra, then the stored token, then
        // Inited. The message list is printed if the check fails.
        assertTrue(messages.toString(), push >= 0 && token > push && inited > token);
    }

    @Test
    public void queriesSendStoredPushesAndRemoveAfterClearsThem() throws Exception {
        startUnity(null);
        GOWNotifications.addNotification(app, new JSONObject("{\"pushID\":\"p1\"}"));
        GOWNotifications.setCurrentNotification(app, new JSONObject("{\"pushID\":\"p2\"}"));

        // false keeps the current push; the reply wraps it under currentPushMessage.
        Unity.requestCurrentNotification(false);
        assertEquals("{\"currentPushMessage\":{\"pushID\":\"p2\"}}", waitForUnity("AndroidCurrentPushMessage"));
        assertEquals("p2", GOWNotifications.getCurrentNotification(app, false).getString("pushID"));

        // true sends the current push and then the list as the last two messages, without any
        // wait, and clears both afterwards.
        Unity.requestNotifications(true);
        List<String> messages = unityMessages();
        assertEquals("AndroidCurrentPushMessage: {\"currentPushMessage\":{\"pushID\":\"p2\"}}", messages.get(messages.size() - 2));
        assertEquals("AndroidPushMessages: {\"notifications\":[{\"pushID\":\"p1\"}]}", messages.get(messages.size() - 1));
        assertNull(GOWNotifications.getCurrentNotification(app, false));
        assertTrue(GOWNotifications.getNotifications(app, false).isEmpty());
    }

    @Test
    public void removeSavesAndCancelClearsTheStatusBarEntry() throws Exception {
        startUnity(null);
        Bundle push = new Bundle();
        push.putString("pushID", "p3");
        // Posts status-bar notification 33 and stores the same push, so cancel and remove each
        // have something to act on.
        GOWNotifications.sendNotification(app, 33, push);
        GOWNotifications.addNotification(app, new JSONObject("{\"pushID\":\"p3\",\"notificationID\":33}"), true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // cancelNotification takes the pushID and clears its status-bar entry.
        Unity.cancelNotification("p3");
        assertEquals(0, shadowOf(notifications).size());

        Unity.removeNotification("p3");
        assertNull(GOWNotifications.getNotification(app, "p3"));
        // Removal must also be saved: the stored notifications JSON keeps its list key but no
        // longer mentions p3.
        String saved = app.getSharedPreferences(DataStorage.GOW_DATA_KEY, Context.MODE_PRIVATE).getString("key_notifications", null);
        assertTrue(saved, saved.contains("key_notifications_list") && !saved.contains("p3"));
    }

    @Test
    public void dialogSendsTheClickedButtonsLabel() throws Exception {
        startUnity(null);

        // With no button labels, no dialog is shown.
        Unity.showDefaultDialog("Title", "Message", new String[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Unity.showDefaultDialog("Title", "Message", new String[]{"Yes"});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        // One label gives only a positive button, so the negative one is hidden.
        assertEquals(8 /* GONE */, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unity receives the clicked button's label wrapped in a response field.
        assertEquals("{\"response\":\"Yes\"}", waitForUnity("DefaultDialogCallback"));

        Unity.showDefaultDialog("Title", "Message", new String[]{"Yes", "No"});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idled once more so the click's callback has run before the last message is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = unityMessages();
        assertEquals("DefaultDialogCallback: {\"response\":\"No\"}", messages.get(messages.size() - 1));
    }

    @Test
    public void runSafelyOnUiThreadSendsTheExceptionToUnity() throws Exception {
        startUnity(null);
        final Thread[] ranOn = new Thread[1];

        ((GOWUnityPlugin) GOWAndroid.getPlugin()).runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                ranOn[0] = Thread.currentThread();
                throw new IllegalStateException("broken");
            }
        }, "OnCommandFailed");

        // The exception's message goes to Unity under the given method name, and the runnable must
        // have run on the main looper's thread.
        assertEquals("broken", waitForUnity("OnCommandFailed"));
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
