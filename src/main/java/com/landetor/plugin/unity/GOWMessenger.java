/*
 * Packs plugin events into strings and hands each one to Unity.send under a fixed event name. The
 * device token goes as a raw string. The other payloads are JSON built with org.json: a Bundle is
 * converted key by key, a single notification is wrapped under "currentPushMessage", a list under
 * "notifications", and a dialog answer under "response". A JSONException while building is only
 * logged, and the message is still sent with whatever the object holds. None of the methods read
 * their Context parameters.
 */
package com.landetor.plugin.unity;

import android.content.Context;
import android.os.Bundle;

import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOWMessenger {

    private static String TAG = "GOWMessenger";

    public static void sendDeviceToken(String deviceToken) {
        Unity.send("AndroidOnDeviceToken", deviceToken);
    }

    public static void sendPushMessage(Bundle bundle) {
        JSONObject json = JsonUtils.toJSON(bundle);
        LogUtils.d(TAG,  "JSON: " + json.toString());
        Unity.send("AndroidPushMessage", json.toString());
    }

    public static void sendCurrentPushMessage(Context context, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            // When data is null, JSONObject.put removes the key instead of storing it, so Unity
            // receives an empty object.
            json.put("currentPushMessage", data);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        LogUtils.d(TAG, "AndroidCurrentPushMessage: JSON: " + json.toString());
        Unity.send("AndroidCurrentPushMessage", json.toString());
    }

    public static void sendPushMessages(Context context, List<JSONObject> data) {
        JSONObject json = new JSONObject();

        try {
            JSONArray notifications = new JSONArray();
            // An empty list still produces {"notifications":[]}, so Unity always gets the array
            // key.
            for (JSONObject i : data) {
                notifications.put(i);
            }
            json.put("notifications", notifications);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        LogUtils.d(TAG, "AndroidPushMessages: JSON: " + json.toString());
        Unity.send("AndroidPushMessages", json.toString());
    }

    public static void sendDefaultDialogCallback(Context context, String res) {
        JSONObject json = new JSONObject();
        try {
            json.put("response", res);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        LogUtils.d(TAG, "SendDefaultDialogCallback: JSON: " + json.toString());
        Unity.send("DefaultDialogCallback", json.toString());

    }

}
