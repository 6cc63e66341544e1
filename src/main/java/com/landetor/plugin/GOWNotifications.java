/*
 * Keeps a stored record of received push notifications and posts them to the status bar. Incoming
 * push data arrives as a Bundle in notificationRecieved, which converts it to JSON. Payloads with
 * a pushID are reported to Client and stored under that ID in a list inside the notifications data
 * node. They reach the bar only when GOWForegroundChecker says the app is not active. A tap goes
 * through notificationClicked, which reports it, moves the entry from the list to the
 * current-notification slot, saves, and raises the notificationClicked event. Most mutators write
 * to disk only when saveAfter is true, so callers passing false must save later.
 */
package com.landetor.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.landetor.plugin.data.DataNode;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.net.BitmapURLTask;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.Action;
import com.landetor.plugin.utils.actions.ActionT1;
import com.landetor.plugin.utils.events.Event;
import com.landetor.plugin.utils.events.EventT1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GOWNotifications {
    /**
     * Used both as the log tag and as the wake-lock tag in sendNotification.
     */
    private static String TAG = "GOWNotifications";

    /**
     * sendNotification treats any Bundle key that contains this text, not only one equal to it, as
     * holding the picture URL.
     */
    public static final String NOTIFICATION_IMAGE_KEY = "gow_img";

    /**
     * Name of the DataNode that holds both the stored list and the current-notification slot.
     */
    private static String NOTIFICATIONS_KEY = "key_notifications";
    /**
     * JSON object inside that node mapping each pushID to its full payload, so a repeated pushID
     * overwrites the earlier entry.
     */
    private static String NOTIFICATIONS_LIST_KEY = "key_notifications_list";
    /**
     * Holds the one payload the user last tapped; removeNotification checks this slot before
     * touching the list.
     */
    private static String NOTIFICATIONS_CURRENT_KEY = "key_current_notification";

    /**
     * Added to stored payloads and set to the pushID hash, the same int later used as the
     * NotificationManager id.
     */
    public static final String NOTIFICATION_ID_KEY = "notificationID";
    public static final String PUSH_ID_KEY = "pushID";

    /**
     * Raised each time addNotification stores an entry without a JSON error, whether or not it
     * saved.
     */
    public static Event notificationAdded = new Event();
    /**
     * Raised with the original Bundle after a tapped push has been removed from the list, made
     * current and handed to DataStorage.save.
     */
    public static EventT1<Bundle> notificationClicked = new EventT1<Bundle>();

    /**
     * Returns null, after logging, when DataStorage reports it is not initialized, which is why
     * most callers run DataStorage.init first.
     */
    private static DataNode getNotificationsNode() {
        DataNode notifications = null;
        try {
            notifications = DataStorage.getDataNode(NOTIFICATIONS_KEY, true);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }

        return notifications;
    }

    /**
     * Payloads without a pushID are dropped and only logged by this form.
     */
    public static void notificationRecieved(final Context context, final Bundle data) {
        notificationRecieved(context, data, false);
    }

    /**
     * The id starts random so a payload without pushID still gets its own id. A non-empty pushID
     * replaces it with pushID.hashCode(), so the same push always maps to the same id, e.g. "abc"
     * gives 96354, and posting it again replaces the bar entry.
     */
    public static void notificationRecieved(final Context context, final Bundle data, final boolean processNotGOWNotifications) {
        int id = UUID.randomUUID().hashCode();
        String pushID = null;
        try {
            JSONObject jsonData = JsonUtils.toJSON(data);
            if (jsonData.has(PUSH_ID_KEY)) {
                pushID = jsonData.getString(PUSH_ID_KEY);

                // An empty pushID is neither stored nor reported, but because it is non-null the
                // bar check below still runs, using the random id.
                if (pushID != null && pushID.length() > 0) {
                    id = pushID.hashCode();
                    jsonData.put(NOTIFICATION_ID_KEY, id);
                    Client.pushSuccess(context, pushID);
                    // saveAfter is true, so the entry is written to disk at once rather than
                    // waiting for a later save.
                    addNotification(context, jsonData, true);
                }
            } else {
                // Payloads without a pushID skip storage and the foreground check, and are posted
                // straight away only when the caller opts in.
                if (processNotGOWNotifications) {
                    sendNotification(context, id, data);
                } else {
                    LogUtils.d(TAG, "Skip notification: " + jsonData.toString());
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        // Copied to a final local because the anonymous callback can capture only effectively
        // final variables, and id is reassigned above.
        final int finalId = id;
        // A stored push is shown in the bar only while the app is in the background; in the
        // foreground it stays only in storage.
        if (pushID != null) {
            GOWForegroundChecker.checkApplicationInForeground(context, new ActionT1<Boolean>() {
                @Override
                public void doAction(Boolean isActive) {
                    LogUtils.d(TAG, "SHOW NOTIFICATION IN BAR? " + !isActive);
                    if (!isActive)
                        sendNotification(context, finalId, data);
                }
            });
        }
    }

    public static void notificationClicked(Context context, Bundle data) {
        notificationClicked(context, data, null);
    }

    /**
     * A payload without pushID makes getString throw JSONException, which is logged, so nothing is
     * reported, removed, saved or raised.
     */
    public static void notificationClicked(Context context, Bundle data, Action onDone) {
        try {
            JSONObject jsonData = JsonUtils.toJSON(data);
            String pushID = jsonData.getString(PUSH_ID_KEY);

            if (pushID != null && pushID.length() > 0) {
                Client.pushReacted(context, pushID);
                // Must run before setCurrentNotification: removeNotification checks the current
                // slot first, so the reverse order would clear that slot and leave the list entry.
                removeNotification(context, pushID);
                setCurrentNotification(context, jsonData);

                try {
                    LogUtils.d(TAG, "SAVE NOTIFICATIONS");
                    // The removal and the new current slot were both made without saving; this one
                    // save writes them and receives onDone.
                    DataStorage.save(onDone);

                    notificationClicked.doAction(data);
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Returns null when no list exists or when the pushID is not in it; a JSON error is logged and
     * also gives null.
     */
    public static JSONObject getNotification(Context context, String pushId) {
        DataStorage.init(context);
        JSONObject notifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);

        if (notifications == null)
            return null;
        else {
            JSONObject notification = null;
            LogUtils.d(TAG, pushId + " :: " + notifications.toString());
            try {
                if (notifications.has(pushId))
                    notification = notifications.getJSONObject(pushId);
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
            return notification;
        }
    }

    /**
     * A JSON error partway through returns only the entries read so far and skips cleanAfter, so
     * the stored list is kept.
     */
    public static ArrayList<JSONObject> getNotifications(Context context, boolean cleanAfter) {
        ArrayList<JSONObject> notificationsList = new ArrayList<JSONObject>();

        DataStorage.init(context);
        JSONObject notifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);

        if (notifications != null) {
            Iterator<String> keys = notifications.keys();

            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject val = notifications.getJSONObject(key);
                    notificationsList.add(val);
                }

                // Clearing happens only after every entry was copied; cleanNotifications also
                // saves to disk.
                if (cleanAfter) {
                    cleanNotifications(context);
                }

            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
        }

        return notificationsList;
    }

    /**
     * A payload without pushID throws at getString, so nothing is stored and notificationAdded is
     * not raised.
     */
    public static void addNotification(Context context, JSONObject notificationData, boolean saveAfter) {
        DataStorage.init(context);

        try {
            String pushId = notificationData.getString(PUSH_ID_KEY);
            JSONObject notifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
            if (notifications == null) {
                notifications = new JSONObject();
            }
            notifications.put(pushId, notificationData);
            // Written back with set so that a newly created list object is kept in the node.
            getNotificationsNode().set(NOTIFICATIONS_LIST_KEY, notifications);

            if (saveAfter) {
                try {
                    DataStorage.save();
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }

            notificationAdded.doAction();
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

    }

    public static void addNotification(Context context, JSONObject notificationData) {
        addNotification(context, notificationData, false);
    }

    /**
     * If pushId is the current notification, only that slot is cleared and the list is left as it
     * is; otherwise the ID is removed from the list. A missing list is replaced by an empty one.
     */
    public static void removeNotification(Context context, String pushId, final boolean saveAfter) {
        DataStorage.init(context);

        try {
            // cleanAfter is false so that looking at the current slot does not clear it.
            JSONObject currentNotification = getCurrentNotification(context, false);
            // A current payload lacking pushID throws here, so the JSON handler logs it and
            // nothing is removed or saved.
            if (currentNotification != null && currentNotification.getString(PUSH_ID_KEY).equals(pushId)) {
                removeCurrentNotification(context);
            } else {
                JSONObject notifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);

                if (notifications == null) {
                    notifications = new JSONObject();
                } else {
                    notifications.remove(pushId);
                }

                getNotificationsNode().set(NOTIFICATIONS_LIST_KEY, notifications);
            }

            if (saveAfter) {
                // A failing save here is caught by the outer handler together with JSON errors.
                DataStorage.save();
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }

    }

    public static void removeNotification(Context context, String pushId) {
        removeNotification(context, pushId, false);
    }

    public static void setCurrentNotification(Context context, JSONObject jsonObject) {
        setCurrentNotification(context, jsonObject, false);
    }

    /**
     * Replaces any previous current notification; only one is held at a time.
     */
    public static void setCurrentNotification(Context context, JSONObject jsonObject, boolean saveAfter) {
        DataStorage.init(context);
        getNotificationsNode().set(NOTIFICATIONS_CURRENT_KEY, jsonObject);

        if (saveAfter) {
            try {
                DataStorage.save();
            } catch (DataStorageNotInitializedException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    public static void removeCurrentNotification(Context context) {
        removeCurrentNotification(context, false);
    }

    /**
     * Clears only the current slot; the stored list is not touched.
     */
    public static void removeCurrentNotification(Context context, boolean saveAfter) {
        DataStorage.init(context);
        getNotificationsNode().remove(NOTIFICATIONS_CURRENT_KEY);

        if (saveAfter) {
            try {
                DataStorage.save();
            } catch (DataStorageNotInitializedException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    /**
     * Does not call DataStorage.init, so it relies on an earlier init. cleanAfter clears the slot
     * without saving, yet still returns the object read before clearing.
     */
    public static JSONObject getCurrentNotification(Context context, boolean cleanAfter) {
        JSONObject notification = getNotificationsNode().getJSONObject(NOTIFICATIONS_CURRENT_KEY);
        if (cleanAfter) {
            removeCurrentNotification(context);
        }

        return notification;
    }

    /**
     * Deletes the whole stored list and always saves; the current slot is left in place.
     */
    public static void cleanNotifications(Context context) {
        DataStorage.init(context);

        try {
            getNotificationsNode().remove(NOTIFICATIONS_LIST_KEY);
            DataStorage.save();
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Builds a notification whose tap opens GOWActivity with the payload Bundle as extras, then
     * posts it under the given id.
     */
    public static void sendNotification(final Context context, final int id, Bundle notification) {
        String launchClassName = GOWActivity.class.getCanonicalName();
        ComponentName comp = new ComponentName(context.getPackageName(), launchClassName);

        Intent notificationIntent = new Intent().setComponent(comp);
        notificationIntent.putExtras(notification);

        final String title = notification.getString("title");
        final String subtitle = notification.getString("subtitle");

        // id also serves as the request code, so each distinct id yields its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);

        String smallIcon;
        // A missing, null or empty smallIcon falls back to ic_stat_notify_small, looked up by name
        // among the app's drawables; getIdentifier returns 0 when no drawable has that name.
        if (notification.containsKey("smallIcon")) {
            smallIcon = notification.getString("smallIcon");
        } else {
            smallIcon = "ic_stat_notify_small";
        }

        if (smallIcon == null || smallIcon.isEmpty())
            smallIcon = "ic_stat_notify_small";

        int smallIconId = context.getResources().getIdentifier(smallIcon, "drawable", context.getPackageName());

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setContentText(subtitle);

        String soundPath = null;
        if (notification.containsKey("sound"))
            soundPath = notification.getString("sound");

        if (soundPath == null)
            soundPath = "default";
        if (soundPath.equals("default")) {
            try {
                // Uses the user's default notification sound and a vibration pattern of 500 ms
                // delay, then 1000 ms on. Errors are logged and the notification is still built.
                Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(soundUri);
                notificationBuilder.setVibrate(new long[]{500, 1000});
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        } else {
            try {
                Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(soundUri);
                notificationBuilder.setVibrate(new long[]{500, 1000});
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }

        // Posting lives in this action so the direct path and the image-download path end the same
        // way. The partial wake lock with ACQUIRE_CAUSES_WAKEUP releases on its own after 15000
        // ms.
        final Action onFinishBuild = new Action() {
            @Override
            public void doAction() {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id, notificationBuilder.build());

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                wakeLock.acquire(15000);
            }
        };

        String pictureURL = null;
        // Every key containing gow_img is checked; if several match, whichever comes last in
        // keySet iteration wins.
        for (String key : notification.keySet()) {
            if (key.contains(NOTIFICATION_IMAGE_KEY))
                pictureURL = notification.getString(key);
        }

        LogUtils.d(TAG, "Picture URL: " + pictureURL);
        if (pictureURL == null) {
            onFinishBuild.doAction();
        } else {
            // Posting waits for the download; a null bitmap still posts the notification, just
            // without the big-picture style.
            new BitmapURLTask(new ActionT1<Bitmap>() {
                @Override
                public void doAction(Bitmap picture) {
                    if (picture != null) {
                        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                        notificationStyle.setSummaryText(subtitle);
                        notificationStyle.bigPicture(picture);
                        notificationBuilder.setStyle(notificationStyle);
                    } else {
                        LogUtils.d(TAG, "Notification picture is empty");
                    }
                    onFinishBuild.doAction();
                }
            }).execute(pictureURL);
        }
    }

    /**
     * Pass the id given to sendNotification, e.g. pushID.hashCode() for stored pushes.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

}
