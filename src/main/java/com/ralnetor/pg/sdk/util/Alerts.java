/*
 * Shows the SDK's message dialogs through one shared builder. Every dialog is non-cancelable, so
 * back or an outside tap can't close it, and each has a single OK button; only the closing variant
 * does anything beyond dismissing.
 */
package com.ralnetor.pg.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Alerts {

    /** The message with an OK that dismisses it. */
    public static void showNetworkDialog(Activity activity, String message) {
        // A null listener still lets OK dismiss, as AlertDialog dismisses after any button.
        show(activity, message, null);
    }

    /** The message with an OK that finishes the activity when the context is one. */
    public static void showClosingAppDialog(final Context context, String message) {
        show(context, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With a plain Context, OK only dismisses and nothing is finished.
                if (context instanceof Activity) ((Activity) context).finish();
            }
        });
    }

    /** The message with an OK. */
    public static void showContactUsDialog(Context context, String message) {
        show(context, message, null);
    }

    private static void show(Context context, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onOk)
                .show();
    }
}
