/*
 * Drives SoundRecorder through interruptions during a take and checks both the screen and the
 * AudioService's record controller. The interruptions are leaving the screen, a ringing then idle
 * call, a pause by the user, the exit broadcast, a font-change configuration broadcast and a
 * headset plug. open keeps the ActivityController so tests can pause, stop, restart and resume the
 * screen as the system would. record asserts the controller reached state 1 before a test goes on.
 * Teardown finishes all cached activities and destroys AudioController.
 */
package com.lenovo.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.recorder.app.ActivityCache;
import com.lenovo.recorder.app.AudioController;
import com.lenovo.recorder.app.AudioService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interruptions on the screen: leaving and coming back while recording, calls, and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class InterruptionScreenTest {
    /**
     * The instance Host.start registered for binding, so it is the one the screen talks to.
     */
    private AudioService service;
    private ActivityController<SoundRecorder> controller;
    private SoundRecorder screen;

    @Before
    public void host() {
        service = Host.start();
        SelectionTest.loadsInline();
    }

    private void open() {
        controller = Robolectric.buildActivity(SoundRecorder.class).setup();
        screen = controller.get();
        Host.idle(0);
    }

    @After
    public void close() {
        ActivityCache.get().finishAll();
        AudioController.destroy();
    }

    /**
     * Opens the screen, taps record and advances 1600 ms of looper time; the record controller
     * must then read state 1, the value later asserts compare with.
     */
    private void record() {
        open();
        screen.findViewById(R.id.recordButton).performClick();
        Host.idle(1600);
        assertEquals(1, service.getRecordController().getState());
    }

    /**
     * Sent through the application; the idle lets registered receivers run on the main looper.
     */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Host.idle(0);
    }

    /**
     * Sets the call state on the shadowed TelephonyManager, then idles so whatever the change
     * posted has run.
     */
    private static void call(int state) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
        Host.idle(0);
    }

    private int listed() {
        return ((ListView) screen.findViewById(R.id.history)).getAdapter().getCount();
    }

    @Test
    public void leavingWhileRecordingShowsTheNotificationWhoseTapReturnsToTheSameTake() throws Exception {
        record();
        // Stopping the screen as the system would on leaving it puts the service in the foreground
        // with a notification.
        controller.pause().stop();
        ShadowService shadow = shadowOf(service);
        assertNotNull(shadow.getLastForegroundNotification());
        assertFalse(shadow.isForegroundStopped());
        // The saved intent is what the notification's PendingIntent would deliver on a tap.
        Intent reopen = shadowOf(shadow.getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(SoundRecorder.class.getName(), reopen.getComponent().getClassName());
        File take = service.getRecordController().getFile();
        // Three more seconds pass while away. With the 1600 ms from record() that makes 4.6 s,
        // which the timer later shows as 00:00:04.
        Host.idle(3000);
        // singleTop: the system hands the tap to the stopped screen on top of its task.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                screen.getPackageManager().getActivityInfo(reopen.getComponent(), 0).launchMode);
        // Delivers the tap's intent to the existing screen, then restarts and resumes it. The
        // service must have left the foreground, and the controller still holds state 1 and the
        // same file.
        controller.newIntent(reopen).restart().resume();
        Host.idle(0);
        assertFalse(screen.isFinishing());
        assertTrue(shadow.isForegroundStopped());
        assertEquals(1, service.getRecordController().getState());
        assertEquals(take, service.getRecordController().getFile());
        assertEquals("00:00:04", ((TextView) screen.findViewById(R.id.timerView)).getText().toString());
    }

    /** Records, leaves the screen, takes a call to its end and comes back: the dialog asks. */
    private AlertDialog pausedByACall() {
        record();
        controller.pause().stop();
        call(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call moves the controller to state 2. The idle state and the return to the
        // screen then bring up the dialog that asks how to go on.
        assertEquals(2, service.getRecordController().getState());
        call(TelephonyManager.CALL_STATE_IDLE);
        controller.restart().resume();
        Host.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void continueAfterACallRecordsOn() {
        // The positive button puts the controller back to state 1.
        pausedByACall().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(1, service.getRecordController().getState());
    }

    @Test
    public void stopAfterACallSavesTheTake() {
        // The negative button ends at state 3, with a media row stored and the take in the list.
        pausedByACall().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertEquals(3, service.getRecordController().getState());
        assertNotNull(service.getRecordController().getMediaDbUri());
        assertEquals(1, listed());
    }

    @Test
    public void aPauseByTheUserAsksNothingOnReturn() {
        record();
        // A second tap on the record button gives state 2 with no call involved. Returning then
        // shows no dialog and leaves state 2 as it was.
        screen.findViewById(R.id.recordButton).performClick();
        Host.idle(0);
        assertEquals(2, service.getRecordController().getState());
        controller.pause().stop().restart().resume();
        Host.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog can be null when none was ever made.
        assertTrue(dialog == null || !dialog.isShowing());
        assertEquals(2, service.getRecordController().getState());
    }

    @Test
    public void theExitBroadcastClosesTheScreen() {
        open();
        // The screen listens for this custom action and finishes on it.
        broadcast(new Intent("SoundRecorderChangeAndExit"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFontChangeSavesTheTakeAndClosesTheScreen() {
        record();
        // A configuration change flagged as a font change saves the take to the media store and
        // closes the screen.
        broadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED)
                .putExtra("android.intent.extra.configuration.font_changed", true));
        assertTrue(screen.isFinishing());
        assertEquals(3, service.getRecordController().getState());
        assertNotNull(service.getRecordController().getMediaDbUri());
        assertTrue(service.getRecordController().getFile().exists());
    }

    @Test
    public void aHeadsetPlugRefreshesTheList() throws Exception {
        SelectionTest.seed("R1", 1000);
        open();
        View row = (View) SelectionTest.row(screen, 0).getParent();
        assertTrue(row.findViewById(R.id.speakerButton).isEnabled());

        ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Host.idle(0);
        // Setting the headset on the AudioManager alone changes nothing in the row. Only the
        // ACTION_HEADSET_PLUG broadcast with state 1 refreshes the list and disables the speaker
        // button.
        assertTrue(row.findViewById(R.id.speakerButton).isEnabled());
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        broadcast(plug);
        row = (View) SelectionTest.row(screen, 0).getParent();
        assertFalse(row.findViewById(R.id.speakerButton).isEnabled());
    }
}
