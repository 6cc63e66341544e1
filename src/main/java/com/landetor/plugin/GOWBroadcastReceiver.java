/*
 * Handles each incoming broadcast by passing its extras to GOWNotifications.notificationRecieved,
 * then decides whether to stop further delivery of an ordered broadcast.
 */
package com.landetor.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives notification broadcasts and passes them to GOWNotifications.
 */
public class GOWBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = GOWBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive( Context context, Intent intent) {
        boolean processNotGOWNotifications = false;

        JSONObject json = JsonUtils.toJSON(intent.getExtras());
        LogUtils.d(TAG, "Incoming intent extras : " + json.toString());

        Bundle data = intent.getExtras();

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> broadcastReceivers = new ArrayList<ResolveInfo>();
        // Collects the other receivers that match this intent, leaving out this class by comparing
        // its canonical name with activityInfo.name.
        for (ResolveInfo r : pm.queryBroadcastReceivers(intent, 0)) {
            if (!r.activityInfo.name.equals(getClass().getCanonicalName())) {
                broadcastReceivers.add(r);
            }
        }
        // When no other receiver matches, notificationRecieved is told to handle notifications
        // that are not the plugin's own as well.
        if (broadcastReceivers.size() == 0) {
            processNotGOWNotifications = true;
        }

        GOWNotifications.notificationRecieved(context, data, processNotGOWNotifications);

        // Delivery stops when this receiver is the only match or the extras carry the push id, so
        // other receivers do not get these pushes.
        if (processNotGOWNotifications || json.has(GOWNotifications.PUSH_ID_KEY)) {
            abortBroadcast();
        }
    }


}
