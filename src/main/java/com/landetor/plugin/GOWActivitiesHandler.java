package com.landetor.plugin;

import android.app.Activity;

/**
 * Keeps the activity that GOWAndroid.init was given.
 */
public class GOWActivitiesHandler {
    private Activity _activity;

    public GOWActivitiesHandler(Activity activity) {
        _activity = activity;
    }
}
