/*
 * Builds JSON requests for the game server and sends them through PostTask. Every command helper
 * assembles its own fields and delegates to post. post reads the stored game key and advertising
 * ID, adds them to the arguments as game and user, and resolves the server URL from settings, with
 * a built-in fallback. It then starts an asynchronous task whose callbacks receive the parsed
 * reply or an error message. As a result, every request depends on DataStorage already holding
 * both identifiers.
 */
package com.landetor.plugin.net;

import android.content.Context;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {

    private static final String TAG = "GOWAndroid.Unity.Client";
    private static final String DEFAULT_SERVER_URL = "http://server.example:8080";

    /**
     * Initialises storage itself, then falls back to the default URL when the stored value is
     * missing, empty or unreadable.
     */
    public static String getServerUrl(Context context) {
        DataStorage.init(context);
        String server = DEFAULT_SERVER_URL;
        try {
            server = StoredSettings.getServer();
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
        if (server == null || server.isEmpty()) {
            server = DEFAULT_SERVER_URL;
        }
        return server;
    }

    public static void post(Context context, String command, JSONObject args) {
        post(context, command, args, null, null);
    }

    /**
     * Changes args by adding game and user, overwriting any values the caller set. If either
     * identifier is missing or empty, no request is made and failed, if given, receives a message.
     */
    public static void post(Context context, String command, JSONObject args, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        try {
            DataStorage.init(context);
            String gameKey = StoredSettings.getGameKey();
            String advertisingID = StoredSettings.getAdvertisingID();
            if (gameKey != null && !gameKey.isEmpty() && advertisingID != null && !advertisingID.isEmpty()) {
                args.put("game", gameKey);
                args.put("user", advertisingID);
                // The task runs in the background; completed or failed are called later from its
                // onPostExecute.
                new PostTask().execute(new TaskParams(getServerUrl(context), command, args, completed, failed));
            } else if (failed != null) {
                failed.doAction("No game key or advertising ID stored");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
            if (failed != null) {
                failed.doAction(e.getMessage());
            }
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
            if (failed != null) {
                failed.doAction(e.getMessage());
            }
        }
    }

    /**
     * post replaces game and user with the stored values, so the identifiers passed here must
     * already be saved for them to be sent.
     */
    public static void login(Context context, String gameKey, String advertisingID, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        try {
            JSONObject params = new JSONObject();
            params.put("game", gameKey);
            params.put("user", advertisingID);
            // Sends the display name of the default time zone in the default locale, not a numeric
            // offset.
            params.put("timezone", Calendar.getInstance().getTimeZone().getDisplayName());
            params.put("platform", "android");
            params.put("version", "1.0");

            post(context, "sdk.login", params, completed, failed);
        } catch (JSONException e) {
            failed.doAction(e.getMessage());
        }
    }

    public void logout(Context context, String gameKey, String advertisingID, long runningTime) {
        try {
            JSONObject params = new JSONObject();
            params.put("game", gameKey);
            params.put("user", advertisingID);
            params.put("seconds", runningTime);

            post(context, "sdk.logout", params);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    public static void token(Context context, String gameKey, String advertisingID, String token) {
        try {
            JSONObject params = new JSONObject();
            params.put("game", gameKey);
            params.put("user", advertisingID);
            params.put("token", token);

            post(context, "sdk.token", params);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    public static void receipt(Context context, String currency, float price, String transactionId, String receipt, String soId, String originalSku, String soPayload,
                               ActionT1<JSONObject> completed, ActionT1<String> error) {
        try {
            JSONObject params = new JSONObject();
            params.put("currency", currency);
            // Sends the price in hundredths; for example, a price of 2.5 becomes 250.0.
            params.put("price", 100 * price);
            params.put("receipt", receipt);
            params.put("transactionId", transactionId);
            // The three offer fields are added only when soId is present; otherwise none of them
            // is sent.
            if (soId != null) {
                params.put("so", soId);
                params.put("originalSku", originalSku);
                params.put("soPayload", soPayload);
            }

            post(context, "sdk.receipt", params, completed, error);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
            if (error != null) {
                error.doAction(e.getMessage());
            }
        }
    }

    public static void getSpecialOffers(Context context, ActionT1<JSONObject> completed, ActionT1<String> error) {
        try {
            JSONObject params = new JSONObject();
            // The body starts empty, so the request carries only the game and user that post adds.
            post(context, "sdk.sos", params, completed, error);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            if (error != null) {
                error.doAction(e.getMessage());
            }
        }
    }

    public static void pushSuccess(Context context, String uuid, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        push(context, uuid, true, false, completed, failed);
    }

    public static void pushSuccess(Context context, String uuid) {
        push(context, uuid, true, false, null, null);
    }

    public static void pushReacted(Context context, String uuid, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        push(context, uuid, false, true, completed, failed);
    }

    public static void pushReacted(Context context, String uuid) {
        pushReacted(context, uuid, null, null);
    }

    public static void push(Context context, String uuid, boolean success, boolean reacted, ActionT1<JSONObject> completed) {
        push(context, uuid, success, reacted, completed, null);
    }

    /**
     * Each flag puts uuid into its own list; for example, success true and reacted false gives
     * delivered [uuid] and reacted [].
     */
    public static void push(Context context, String uuid, boolean success, boolean reacted, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        try {
            JSONObject params = new JSONObject();
            JSONArray delivered = new JSONArray();
            if (success) {
                delivered.put(uuid);
            }
            params.put("delivered", delivered);
            JSONArray reactedList = new JSONArray();
            if (reacted) {
                reactedList.put(uuid);
            }
            params.put("reacted", reactedList);
            post(context, "sdk.push", params, completed, failed);
        } catch (JSONException e) {
            // Errors while building the body are only logged; failed is not called here.
            LogUtils.e(TAG, e);
        }
    }

}
