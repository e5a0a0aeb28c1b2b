/*
 * Wraps a ProgressDialog with an optional title and message, and guards show and dismiss so a
 * repeated call does nothing while the dialog is already in that state.
 */
package com.lenovo.recorder.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class WaitingDialog {

    private ProgressDialog mDialog;
    private Context mContext;

    public WaitingDialog(Context context, String message) {
        this(context, message, null);
    }

    /**
     * A null or empty title or message is left unset.
     */
    public WaitingDialog(Context context, String message, String title) {
        mDialog = new ProgressDialog(context);
        mContext = context;
        if (!TextUtils.isEmpty(title)) {
            mDialog.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            mDialog.setMessage(message);
        }
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
            // Taps outside do not close the dialog; this is applied only on a show that actually
            // happens.
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void dismiss() {
        // Dismisses only while the dialog is showing.
        if (mContext != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

    }

}
