package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvalio.kstechnosoft.R;

/**
 * Progress dialog kept as a single static instance, so at most one is tracked for the whole app at
 * a time.
 */
public class CustomProgress extends Dialog {

    // Global Declaration
    private static CustomProgress mProgressDialog = null;

    // constructor
    public CustomProgress(Context context) {
        super(context);
    }

    /**
     * Constructor with parameter
     *
     * @param context
     * @param theme
     */
    public CustomProgress(Context context, int theme) {
        super(context, theme);
    }

    /**
     * show dialog method
     */
    public CustomProgress show(String message) {
        // initialize dialog
        mProgressDialog.setTitle("");
        // show configures and displays the static instance, not this object, so it relies on
        // mProgressDialog being assigned before the call.
        mProgressDialog.setContentView(R.layout.progress_dialog);

        // initialize text view
        TextView tvProgressMsg = (TextView) mProgressDialog.findViewById(R.id.tv_progressMsg);
        tvProgressMsg.setText(message);

        // set gravity to center
        mProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        // set dim amount
        WindowManager.LayoutParams dialogParams = mProgressDialog.getWindow().getAttributes();
        // 0.20f darkens the screen behind the dialog only slightly; 0 would leave it undimmed and
        // 1 fully dark.
        dialogParams.dimAmount = 0.20f;
        mProgressDialog.getWindow().setAttributes(dialogParams);
        // Show dialog
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * Show progress dialog
     *
     * @param activity
     * @param message
     */

    public static void showProgressDialog(Activity activity, String message) {
        //Check if dialog is already showing
        if (mProgressDialog != null) {
            // Any dialog still open is dismissed first so its window is not left on screen once
            // the reference is replaced.
            mProgressDialog.dismiss();
        }
        mProgressDialog = new CustomProgress(activity, R.style.ProgressHUD);
        mProgressDialog = mProgressDialog.show(message);
        // Non-cancelable, so back presses do not close it; only hideProgressDialog does.
        mProgressDialog.setCancelable(false);
    }


    /**
     * Hide progress dialog
     *
     * @param activity
     */

    public static void hideProgressDialog(Activity activity) {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        } else {
            // When none exists, a throwaway dialog is created and dismissed.
            mProgressDialog = new CustomProgress(activity);
            mProgressDialog.dismiss();
        }
        // The dismissed dialog is not kept, so it no longer holds on to its Activity.
        mProgressDialog = null;

    }

}
