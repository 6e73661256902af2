/*
 * Shows exceptions as modal error dialogs, writes them to the log and passes them to Crashlytics.
 * Static state is shared by all calls: the hash of the last reporting context suppresses repeats,
 * and a flag records whether a blocker or critical error has been shown, readable through
 * wasBlockerError.
 */
package com.pritavik.libraryblock.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.pritavik.libraryblock.R;

public final class BlockerError {
    private static final String  DEBUG_TAG = "qan_error";

    /**
     * Hash of the context that last got a dialog. Later errors from a context with the same hash
     * are dropped entirely, with no log, dialog or report, until a different context reports.
     */
    private static int     last_call_hash  = 0;
    /**
     * Set by showBlocker and showCritical and never reset here, so once true it stays true for the
     * process.
     */
    private static boolean was_blocker = false;

    /* ------------------------ error calls ------------------------- */

    public static void showBlocker(final Context context, Exception exception) {
        was_blocker = true;
        show(context, "BLOCKER ERROR!!!", exception);
    }

    public static void showCritical(final Context context, Exception exception) {
        was_blocker = true;
        show(context,"CRITICAL ERROR!",exception);
    }

    public static void showJust(Context context, Exception exception) {
        show(context,"Just an Error",exception);
    }

    private static void show(final Context context, String errormsg, Exception exception) {
        // There crashes that take place at the same time. Therefore this test
        int hash = context.hashCode();
        String message;
        AlertDialog.Builder adb;

        if ( last_call_hash != hash ) {
            // set current error
            last_call_hash = hash;

            StringBuilder builder = new StringBuilder();

            // Append the exception information
            builder.append('\n');
            // The message is exception.toString(), then a blank line, then one line per stack
            // frame.
            for (StackTraceElement ste : exception.getStackTrace()) {
                builder.append('\n');
                builder.append(ste.toString());
            }

            message = exception.toString() + builder.toString();
            Log.e(DEBUG_TAG, errormsg + " " + message);

            adb = new AlertDialog.Builder(context);
            adb.setTitle(errormsg);

            adb.setMessage(message);

            // Close finishes the context only when it is an Activity; for any other context it
            // just dismisses the dialog.
            adb.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if ( context instanceof Activity ) {
                        ((Activity) context).finish();
                    }
                }});

            // Back or an outside touch cannot dismiss it, so the close button is the only way out.
            adb.setCancelable(  false   );

            // finally show the error dialog
            adb.show(

            );
            
            Crashlytics.getInstance();
            Crashlytics.logException(exception);
        }
    }

    /* ------------------------ debug calls ------------------------- */

    /**
     * Function just shows String info given from debug area
     */
    public static void showDebugInfo(final Context context, String info) {
        AlertDialog.Builder adb;

        adb = new AlertDialog.Builder(context);
        adb.setTitle(context.getString(R.string.debug_info));

        adb.setMessage(info);

        // Null listener, so close only dismisses; unlike the error dialogs, there is no repeat
        // check here.
        adb.setPositiveButton(context.getString(R.string.close), null);

        // finally show the debug dialog
        adb.show();
    }

    /* ------------------------ framework calls ------------------------ */
    private static void exitApp(Context context) {
        // Opens the home screen through a main intent with the home category; the app's own
        // activities are not finished here.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(startMain);
    }

    public static boolean wasBlockerError() {
        return was_blocker;
    }
}
