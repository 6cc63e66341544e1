/*
 * Takes launch and new intents, handles each one once, and forwards it to the app's launcher
 * activity. Both onResume and onNewIntent process the current intent and then clear it.
 * Push-notification intents go first through GOWNotifications.notificationClicked. For those, the
 * launcher activity starts only when the Action passed there runs. When GOWAndroid reports itself
 * launched, its Application is used as the context; otherwise this activity is used.
 */
package com.landetor.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.Action;

/**
 * Activity that handles notification intents and forwards them to the app's launch activity.
 */
public class GOWActivity extends Activity {
    ///////////////////////////////////////////////////////////////////////////
    /////////// STATIC PART
    ///////////////////////////////////////////////////////////////////////////
    private static String TAG = GOWActivity.class.getSimpleName();


    ///////////////////////////////////////////////////////////////////////////
    /////////// HANDLERS
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate called!");
        super.onCreate(savedInstanceState);
    }

    /**
     * The new intent is resolved here and getIntent() is cleared, so the onResume that runs after
     * onNewIntent does not resolve it again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "onNewIntent:: Resolve indtent");
        resolveIntent(intent);
        setIntent(null);
        super.onNewIntent(intent);
    }

    /**
     * Resolves the launch intent on the first resume after onCreate and clears it, so later
     * resumes find no intent.
     */
    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume:: Resolve intent");
        if (getIntent() == null) {
            LogUtils.d(TAG, "onResume:: INTENT IS NULL");
        } else {
            resolveIntent(getIntent());
            setIntent(null);
        }
        super.onResume();
    }


    ///////////////////////////////////////////////////////////////////////////
    /////////// FUNCTIONS
    ///////////////////////////////////////////////////////////////////////////
    private void resolveIntent(Intent intent) {
        Context context = this;
        // Once init has set both the Application and the plugin, the stored Application is used;
        // before that, this activity is the context.
        if (GOWAndroid.isLaunched()) {
            context = GOWAndroid.getContext();
        }
        LogUtils.d(TAG, context.getClass().toString());
        resolveIntent(context, intent);
    }

    private void resolveIntent(final Context context, final Intent intent) {
        if (intent == null) {
            LogUtils.d(TAG, "resolveIntent:: INTENT IS NULL");
            return;
        }
        if (intent.getExtras() == null) {
            LogUtils.d(TAG, "resolveIntent:: Intent extras is null");
            return;
        }
        // Only intents that carry the push id go through notificationClicked. The main activity
        // then starts from the Action's doAction instead of directly, so the launch depends on
        // that listener being called.
        if (intent.getExtras().keySet().contains(GOWNotifications.PUSH_ID_KEY)) {
            LogUtils.d(TAG, "resolveIntent:: SendPushMessage: " + intent.getExtras().getString("title"));
            Action onSavedListener = new Action() {
                @Override
                public void doAction() {
                    StartMainActivity(context, intent);
                }
            };
            GOWNotifications.notificationClicked(context, intent.getExtras(), onSavedListener);
            LogUtils.d(TAG, "resolveIntent:: SendPushMessage finished");
        } else {
            // Intents that have extras but no push id start the launcher activity right away.
            StartMainActivity(context, intent);
        }
    }

    private void StartMainActivity(Context context, Intent notificationIntent) {
        try {

            LogUtils.d(TAG, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
            // The class name comes from the component of the package's launch intent and is loaded
            // by reflection. A ClassNotFoundException is only logged, and nothing is started.
            Class launchClass = Class.forName(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
            Intent intent = new Intent(context, launchClass);
            // Every extra of the incoming intent is copied, so the launched activity sees the same
            // data, including the push id when it is present.
            intent.putExtras(notificationIntent.getExtras());
            // The intent may be built with the Application context, but startActivity is always
            // called on this activity.
            startActivity(intent);

        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, e);
        }
    }
}
