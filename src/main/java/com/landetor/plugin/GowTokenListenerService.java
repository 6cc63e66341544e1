/*
 * Starts RegistrationIntentService again each time the instance ID token is refreshed, so
 * registration runs again with the new token.
 */
package com.landetor.plugin;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GowTokenListenerService extends InstanceIDListenerService {
    private static final String TAG = "GowTokenListenerService";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
