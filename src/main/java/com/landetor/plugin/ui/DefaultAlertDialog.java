package com.landetor.plugin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A plain alert dialog with a positive and an optional negative button, built and shown on the
 * activity's UI thread, since Unity calls from its own thread.
 */
public class DefaultAlertDialog {

    public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener onPositive) {
        showDialog(activity, title, message, onPositive, null);
    }

    public static void showDialog(final Activity activity, final String title, final String message,
                                  final DialogInterface.OnClickListener onPositive, final DialogInterface.OnClickListener onNegative) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onPositive);
                if (onNegative != null) {
                    builder.setNegativeButton(android.R.string.cancel, onNegative);
                }
                builder.show();
            }
        });
    }
}
