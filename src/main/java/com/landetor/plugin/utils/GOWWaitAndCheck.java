/*
 * Runs a callback once a condition holds, polling the condition on a new background thread.
 */
package com.landetor.plugin.utils;

import com.landetor.plugin.utils.actions.Action;
import com.landetor.plugin.utils.functions.FunctionT1;

/**
 * Tool for running Action after some checking happened
 */
public class GOWWaitAndCheck {

    public static final String TAG = "GOWWaitAndCheck";

    /**
     * Checks the condition at once and then every 500 ms, with no timeout. The callback runs on
     * the polling thread, not the caller's, and an interrupt during sleep skips it.
     */
    public static void WaitForCondition(final FunctionT1<Boolean> condition, final Action callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (condition.solve()) {
                            break;
                        }

                        Thread.sleep(500);
                    }
                    callback.doAction();
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, e);
                }
            }
        }).start();
    }
}
