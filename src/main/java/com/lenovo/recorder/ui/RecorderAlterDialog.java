/*
 * Wraps AlertDialog in the device-default light dialog theme and adds overloads that take string
 * resource ids. These resolve the ids against the context kept at construction and then pass the
 * text to the base setters.
 */
package com.lenovo.recorder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class RecorderAlterDialog extends AlertDialog {

    private final Context mContext;

    public RecorderAlterDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        mContext = context;
    }
    
    public void setMessage(int resid) {
        super.setMessage(mContext.getString(resid));
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
    }

    /**
     * The label is looked up when this is called, so a later change of resources does not affect a
     * button that has already been set.
     */
    public void setPositiveButton(int textId, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(textId), listener);
    }

    public void setNegativeButton(int textId, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(textId), listener);
    }
}
