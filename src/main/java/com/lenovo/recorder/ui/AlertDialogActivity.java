/*
 * Shows a low-memory prompt in a title-less activity that hosts a RecorderAlterDialog. The
 * positive button fires a file-clean intent with a scan flag, and the negative button only lets
 * the dialog close. However the dialog is dismissed, the dismiss listener clears the field and
 * finishes the activity, so onDestroy only dismisses a dialog that is still held.
 */
package com.lenovo.recorder.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.recorder.R;

public class AlertDialogActivity extends Activity {

    RecorderAlterDialog mAlterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert_dialog);

        mAlterDialog = new RecorderAlterDialog(this);

        mAlterDialog.setTitle(getResources().getString(R.string.app_name));
        mAlterDialog.setMessage(getResources().getString(R.string.lowmemory_dialog_message));

        mAlterDialog.setNegativeButton(R.string.lowmemory_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        mAlterDialog.setPositiveButton(R.string.lowmemory_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startToSafeCenter(AlertDialogActivity.this);
            }
        });
        // Runs after either button and after any other dismissal, so every path out of the dialog
        // finishes the activity.
        mAlterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAlterDialog.dismiss();
                // Clearing the field here keeps onDestroy from dismissing the same dialog again
                // after finish.
                mAlterDialog = null;
                finish();
            }
        });
        mAlterDialog.show();
    }


    /**
     * Builds an implicit intent resolved by its action alone; startActivity throws
     * ActivityNotFoundException if no installed activity handles that action.
     */
    public void startToSafeCenter(Context context) {
        Intent intent = new Intent();
        intent.putExtra("need_scan",true);
        intent.setAction("com.lenovo.security.action.fileclean");
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlterDialog != null){
            mAlterDialog.dismiss();
        }
    }

}
