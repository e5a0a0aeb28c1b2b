/*
 * Drives the main screen through its own views as a user would. That covers recording, pausing,
 * resuming and saving from the record button, the quality dialog from the action-bar menu, and
 * playback with the seek bar. Setup makes AsyncTask work run inline, starts the service through
 * Host and builds a launcher-style SoundRecorder. Each test clicks views, advances time with
 * Host.idle and checks both the views and the service's record and play controllers. Teardown
 * takes the activity through its whole destroy before tearing down AudioController. The helpers
 * click only enabled views, open the quality item, tap a seek bar at a given progress and read
 * texts from views and list rows.
 */
package com.lenovo.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.recorder.app.AudioController;
import com.lenovo.recorder.app.AudioService;
import com.lenovo.recorder.app.IRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record panel of the main screen, driven by its own buttons, menu and
 * dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * The instance Host started; tests read its record and play controllers directly.
     */
    private AudioService service;
    /**
     * Kept so that teardown can drive the rest of the lifecycle.
     */
    private ActivityController<SoundRecorder> controller;
    private SoundRecorder screen;

    @Before
    public void open() {
        // The list's loader runs its query at once, so Host.idle delivers the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Host.start();
        // Built with no intent, as the launcher would start it.
        controller = Robolectric.buildActivity(SoundRecorder.class).setup();
        screen = controller.get();
        Host.idle(0);
    }

    @After
    public void close() {
        // The user leaves and the process ends: the segments' onDestroy binds the service again
        // after the screen's AudioController.destroy(), and statics outlive the test.
        screen.finish();
        // Pause, stop and destroy run in the framework's order, so each lifecycle callback of the
        // screen runs.
        controller.pause().stop().destroy();
        AudioController.destroy();
        // This lets work posted during teardown run before the next test.
        Host.idle(0);
    }

    @Test
    public void startShowsTheEmptyListAndTheRecordButton() {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recordButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.timeLayout).getVisibility());
        assertEquals(0, ((ListView) screen.findViewById(R.id.history)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyTextview).getVisibility());
    }

    @Test
    public void recordPauseResumeAndSaveShowsTheTakeInTheList() {
        click(R.id.recordButton);
        Host.idle(600); // the panel pulls up, then recording starts
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timeLayout).getVisibility());
        assertEquals(IRecord.STATE_RECORDING, service.getRecordController().getState());
        // After 2000 ms more, the timer reads two seconds.
        Host.idle(2000);
        assertEquals("00:00:02", text(R.id.timerView));

        click(R.id.recordButton);
        // The timer stays at 00:00:02 through 3000 ms of pause, so paused time is not counted;
        // 1000 ms after resuming, it reads 3 s.
        Host.idle(3000);
        assertEquals(IRecord.STATE_PAUSE, service.getRecordController().getState());
        assertEquals("00:00:02", text(R.id.timerView));
        click(R.id.recordButton);
        Host.idle(1000);
        assertEquals(IRecord.STATE_RECORDING, service.getRecordController().getState());
        assertEquals("00:00:03", text(R.id.timerView));

        click(R.id.saveButton);
        Host.idle(0);
        assertEquals(screen.getString(R.string.record_saved_file_reminder), ShadowToast.getTextOfLatestToast());
        File take = service.getRecordController().getFile();
        // The name is R, fourteen digits and .aac, and it lies under the Audio/Soundrecorder
        // folder.
        assertTrue(take.getPath().matches(".*/Audio/Soundrecorder/R\\d{14}\\.aac"));
        assertNotNull(service.getRecordController().getMediaDbUri());
        ListView list = (ListView) screen.findViewById(R.id.history);
        assertEquals(1, list.getCount());
        // The row shows the name without its suffix, and the length 3 s matches the timer.
        assertEquals(take.getName().replace(".aac", ""), rowText(list, 0, R.id.fileName));
        assertEquals("3 s", rowText(list, 0, R.id.fileLength));
        assertEquals(View.GONE, screen.findViewById(R.id.emptyTextview).getVisibility());
    }

    @Test
    public void aTakeOfOneSecondIsDroppedAndNoneStartsInACall() {
        click(R.id.recordButton);
        Host.idle(600);
        // This tops the take up to exactly 1000 ms, whatever time the panel's start delay used, so
        // the take sits on the boundary; 1 s still counts as too short.
        Host.idle(1000 - service.getRecordController().getDuration());
        assertEquals(1000, service.getRecordController().getDuration());
        click(R.id.saveButton);
        Host.idle(0);
        assertEquals(screen.getString(R.string.error_zero_audio), ShadowToast.getTextOfLatestToast());
        File dropped = service.getRecordController().getFile();
        assertFalse(dropped.exists());
        assertEquals(0, ((ListView) screen.findViewById(R.id.history)).getCount());

        // With a call ringing, a new take is refused with the busy toast. The controller keeps the
        // dropped take's file, so no new take began.
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        // This is called directly rather than through click, so nothing is asserted about the
        // button's enabled state here.
        screen.findViewById(R.id.recordButton).performClick();
        Host.idle(0);
        assertEquals(screen.getString(R.string.error_busy_in_call), ShadowToast.getTextOfLatestToast());
        assertEquals(dropped, service.getRecordController().getFile());
    }

    @Test
    public void qualityMenuSetsTheNextTakesConfigAndIsRefusedWhileRecording() {
        clickQualityMenu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.label_quality), shadowOf(dialog).getTitle().toString());
        assertEquals(screen.getString(R.string.medium_quality), shadowOf(dialog).getItems()[1].toString());
        // Item 1 is the medium entry, and choosing it closes the dialog.
        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());

        click(R.id.recordButton);
        Host.idle(600);
        // The choice applies to the next take: quality 1 with a 16000 Hz sample rate, the same as
        // RulesTest's middle config.
        assertEquals(1, service.getRecordController().getConfig().quality);
        assertEquals(16000, service.getRecordController().getConfig().sampleRate);

        // While recording, the menu is refused with a toast and no new dialog opens; the latest
        // dialog is still the one dismissed above.
        clickQualityMenu();
        assertEquals(screen.getString(R.string.record_stop_action_first), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void playButtonPreviewsTheTake() {
        click(R.id.recordButton);
        Host.idle(600);
        Host.idle(5000);
        click(R.id.saveButton);
        Host.idle(0);
        File take = service.getRecordController().getFile();
        // The take's path is registered with 5000 ms of media info, so the shadow player can
        // prepare it with that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));

        click(R.id.playButton);
        Host.idle(0);
        assertEquals(11, service.getPlayController().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playProgressLayout).getVisibility());
        assertEquals("00:00:05", text(R.id.playEndTime));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.playProgressbar);
        // The seek bar counts whole seconds: a 5000 ms take gives a max of 5, and 2000 ms of play
        // gives progress 2.
        assertEquals(5, seekBar.getMax());
        Host.idle(2000);
        assertEquals("00:00:02", text(R.id.playStartTime));
        assertEquals(2, seekBar.getProgress());

        // Seeking by touch moves the player: progress 4 becomes 4 s of played time, and the start
        // label follows.
        tap(seekBar, 4);
        assertEquals(4, service.getPlayController().getPlayedTime() / 1000);
        assertEquals("00:00:04", text(R.id.playStartTime));

        click(R.id.playButton);
        Host.idle(1000);
        // A second press on play pauses: 1000 ms later the start label still reads four seconds.
        assertEquals(12, service.getPlayController().getState());
        assertEquals("00:00:04", text(R.id.playStartTime));
    }

    private void click(int id) {
        // Asserting enabled first makes a click on a disabled view fail the test rather than do
        // nothing.
        assertTrue(screen.findViewById(id).isEnabled());
        screen.findViewById(id).performClick();
    }

    /** Taps the first options-menu item (id 1, BaseActivity's MENU_QUALITY) in the action bar. */
    private void clickQualityMenu() {
        // The item sits in the action bar, outside the content view, so it is looked up from the
        // decor view.
        View item = screen.getWindow().getDecorView().findViewById(1);
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals(screen.getString(R.string.record_set_record_quality), item.getContentDescription().toString());
        item.performClick();
        Host.idle(0);
    }

    /** A tap on the seek bar at the place of the given progress, as a finger would seek. */
    static void tap(SeekBar bar, int progress) {
        // This is the track width without padding, and progress maps linearly onto it. For
        // example, with left padding 10, width 100 and max 5, progress 4 lands at x = 10 + 100 * 4
        // / 5 = 90.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // A zero width would put every tap at the left edge, so the bar must already be laid out.
        assertTrue(width > 0);
        float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax();
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up are sent at the same point and time, on the bar's vertical middle, so the
        // bar treats them as one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(progress, bar.getProgress());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // getChildAt counts only laid-out children, so position works only while the list starts
        // at its first row.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
