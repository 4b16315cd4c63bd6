/*
 * Shows a message in a new AlertDialog on each call, with one positive button that takes its label
 * from the ok string resource and dismisses the dialog. The overload that takes an OkListener also
 * makes the dialog non-cancelable and calls the listener after dismissing it, so a caller can run
 * a next step once the user confirms.
 */
package mylib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alvalio.kstechnosoft.R;

/**
 * Message dialogs with a single OK button.
 */
public class Myalert {

    /**
     * Called when OK is pressed.
     */
    public interface OkListener {
        public void onOkClicked();
    }

    /**
     * This dialog is cancelable by default, so back or a tap outside closes it without any
     * callback.
     */
    public static void alert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Only OK closes this dialog, so the listener always runs.
     */
    public static void alert(Context context, String message, final OkListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A null listener is allowed; OK then only dismisses the dialog.
                if (okListener != null) {
                    okListener.onOkClicked();
                }
            }
        });
        builder.create().show();
    }
}
