/*
 * Each press builds and resumes a fresh AlertDialogActivity and checks that its dialog shows the
 * low-storage message. It then clicks one button and checks that the dialog has closed and the
 * activity is finishing. It returns the activity so the test can read what it started.
 */
package com.lenovo.recorder.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lenovo.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The low-storage dialog. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogActivityTest {

    private static AlertDialogActivity press(int button) {
        AlertDialogActivity screen = Robolectric.buildActivity(AlertDialogActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.lowmemory_dialog_message), shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());
        dialog.getButton(button).performClick();
        // The button's click dismisses the dialog through a posted message, so the main looper
        // must run before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void noClosesAndYesSendsTheFileCleanAction() {
        // No starts nothing; Yes starts the file clean action with need_scan set to true.
        assertNull(shadowOf(press(DialogInterface.BUTTON_NEGATIVE)).getNextStartedActivity());

        Intent clean = shadowOf(press(DialogInterface.BUTTON_POSITIVE)).getNextStartedActivity();
        assertEquals("com.lenovo.security.action.fileclean", clean.getAction());
        assertTrue(clean.getBooleanExtra("need_scan", false));
    }
}
