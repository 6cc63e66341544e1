/*
 * Checks off the main thread whether the app's own process has foreground importance, then hands
 * the answer to a callback through AsyncTask's onPostExecute. checkApplicationInForeground pairs a
 * context with the callback in CheckerParams and starts a new task. doInBackground stores the
 * callback in the task instance so onPostExecute can call it.
 */
package com.landetor.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

import java.util.List;

public class GOWForegroundChecker extends AsyncTask<GOWForegroundChecker.CheckerParams, Void, Boolean> {
    private final static String TAG = "GOWForegroundChecker";


    /**
     * Set in doInBackground and read in onPostExecute, so each task instance serves exactly one
     * check.
     */
    private ActionT1<Boolean> onComplete;

    @Override
    protected Boolean doInBackground(CheckerParams... params) {
        // Only the first params entry is used.
        final CheckerParams param = params[0];
        Context context =  param.getContext().getApplicationContext();
        onComplete = param.getOnComplete();

        return isAppOnForeground(context);
    }

    private boolean isAppOnForeground(Context context) {
        boolean isForeground = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // When there is no process list, the result stays false.
        if (appProcesses != null) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // A process matches only with IMPORTANCE_FOREGROUND and a process name equal to
                // the package name. A process of this app running under another name does not
                // count.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    isForeground = true;
                    break;
                }
            }
        }

        return isForeground;
    }

    @Override
    protected void onPostExecute(Boolean isActive) {
        LogUtils.d(TAG, "Plugin is active? " + isActive);
        onComplete.doAction(isActive);
    }

    public static class CheckerParams {
        private Context context;
        private ActionT1<Boolean> onComplete;

        public CheckerParams(Context context, ActionT1<Boolean> onComplete) {
            this.context = context;
            this.onComplete = onComplete;
        }

        public Context getContext() {
            return context;
        }

        public ActionT1<Boolean> getOnComplete() {
            return onComplete;
        }
    }

    public static void  checkApplicationInForeground(Context context, ActionT1<Boolean> onComplete) {
        Context checkContext;
        // A null context falls back to the Application stored by GOWAndroid.
        if (context == null) {
            checkContext = GOWAndroid.getContext();
        } else {
            checkContext = context;
        }
        // A new task is created for every call, because an AsyncTask instance can be executed only
        // once.
        new GOWForegroundChecker().execute(new CheckerParams(checkContext, onComplete));
    }

    public static void  checkApplicationInForeground(ActionT1<Boolean> onComplete) {
        checkApplicationInForeground(null, onComplete);
    }

}
