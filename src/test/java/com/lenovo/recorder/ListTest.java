/*
 * Seeds recordings the way the media store holds them: a file under the app's record folder plus a
 * row in the audio table. It then opens SoundRecorder and checks the history list and each row's
 * actions: listing, playback and seeking, speaker switching, rename and delete. AsyncTasks run
 * inline, and Host.start supplies storage, the stub media store and the bound AudioService. The
 * helpers find row views by position in the ListView and click them, idling the main looper after
 * each click so posted work lands before the next assertion. Teardown finishes and destroys the
 * activity and destroys AudioController.
 */
package com.lenovo.recorder;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.AudioController;
import com.lenovo.recorder.app.AudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list of recordings on the main screen: media-store rows seeded as the
 * device's media store would hold them, then the screen driven by its rows, buttons and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    private AudioService service;
    private ActivityController<SoundRecorder> controller;
    private SoundRecorder screen;
    private ListView list;

    @Before
    public void host() {
        // AsyncTask work now runs on the calling thread, so any task the screen starts has
        // completed before open returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Host.start();
    }

    @After
    public void close() {
        // Every test calls open, so controller and screen are set here; a test that skipped it
        // would fail in teardown.
        screen.finish();
        controller.pause().stop().destroy();
        AudioController.destroy();
    }

    @Test
    public void listShowsRowsUnderSoundrecorderNewestFirstAndSkipsMissingFiles() {
        // Four rows: two files in the record folder, one whose file is deleted after seeding, and
        // one in the app's external files folder outside the record folder. Only the first two are
        // expected in the list.
        seed("Older", 9000, day(2024, Calendar.MARCH, 5));
        seed("Newer", 125000, day(2024, Calendar.JULY, 21));
        seed("Gone", 3000, day(2024, Calendar.AUGUST, 1)).delete();
        File music = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Other.aac");
        insert("Other", music, 4000, day(2024, Calendar.AUGUST, 2));
        open();

        // Newest first: Newer, added later, lists above Older.
        assertEquals(2, list.getCount());
        assertEquals("Newer", rowText(0, R.id.fileName));
        // 125000 ms is 125 s, shown as "2 min 5 s"; 9000 ms shows as "9 s".
        assertEquals("2 min 5 s", rowText(0, R.id.fileLength));
        assertEquals("Jul 21", rowText(0, R.id.recordTime));
        assertEquals("Older", rowText(1, R.id.fileName));
        assertEquals("9 s", rowText(1, R.id.fileLength));
        assertEquals("Mar 5", rowText(1, R.id.recordTime));
        assertEquals(View.GONE, screen.findViewById(R.id.emptyTextview).getVisibility());
    }

    @Test
    public void aTappedItemPlaysPausesSeeksAndSwitchesSpeakerAndEarpiece() {
        File file = seed("Talk", 5000, day(2024, Calendar.MAY, 1));
        // The shadow player needs media info for this path: a 5000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        open();
        clickInRow(R.id.itemBg);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.fileListDrop).getVisibility());

        clickInRow(R.id.playImg);
        // A play tap takes the play controller to state 11, a second tap gives 12, and a third
        // gives 11 again.
        assertEquals(11, service.getPlayController().getState());
        SeekBar seekBar = (SeekBar) row(0).findViewById(R.id.listPlaySeekBar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // The seek bar runs in whole seconds, so 5000 ms gives a max of 5. playFileCurrTime shows
        // the full length; playFileTime, after 2000 ms of looper time, shows 00:00:02.
        assertEquals(5, seekBar.getMax());
        assertEquals("00:00:05", rowText(0, R.id.playFileCurrTime));
        Host.idle(2000);
        assertEquals("00:00:02", rowText(0, R.id.playFileTime));

        ScreenTest.tap(seekBar, 4);
        Host.idle(0);
        // Position 4 on the seconds bar is 4000 ms played, shown as 00:00:04.
        assertEquals(4, service.getPlayController().getPlayedTime() / 1000);
        assertEquals("00:00:04", rowText(0, R.id.playFileTime));

        clickInRow(R.id.playImg);
        assertEquals(12, service.getPlayController().getState());

        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("Speaker", rowText(0, R.id.speakerText));
        // Tapping speaker switches the label to Earpiece. Playing on the earpiece sets
        // MODE_IN_COMMUNICATION, and switching back to the speaker restores MODE_NORMAL.
        clickInRow(R.id.speaker);
        assertEquals("Earpiece", rowText(0, R.id.speakerText));
        clickInRow(R.id.playImg);
        assertEquals(11, service.getPlayController().getState());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        clickInRow(R.id.speaker);
        assertEquals("Speaker", rowText(0, R.id.speakerText));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void renameRefusesEmptyAndUsedNamesStopsAtFortyCharactersAndRenamesFileAndRow() {
        // First is the newer recording, so it is row 0, the row every click helper acts on.
        File file = seed("First", 5000, day(2024, Calendar.MAY, 2));
        seed("Second", 5000, day(2024, Calendar.MAY, 1));
        open();
        clickInRow(R.id.itemBg);
        clickInRow(R.id.fileRename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edit_text);
        assertEquals("First", name.getText().toString());

        // Spaces only count as empty; the toast names the problem and the dialog stays open for
        // another try.
        name.setText("  ");
        clickOk(dialog);
        assertEquals(screen.getString(R.string.dialog_empty_len), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("Second");
        // "Second" is already a recording's title, so it is refused the same way.
        clickOk(dialog);
        assertEquals(screen.getString(R.string.dialog_filename_uesd), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Forty characters fill the field. The appended x is refused, the length stays 40 and the
        // too-long toast shows.
        name.setText("0123456789012345678901234567890123456789");
        name.append("x");
        assertEquals(40, name.getText().length());
        assertEquals(screen.getString(R.string.dialog_input_toolong), ShadowToast.getTextOfLatestToast());

        name.setText("Interview");
        clickOk(dialog);
        assertFalse(dialog.isShowing());
        // An accepted name renames the file in the same folder with .aac. The media row's title
        // and path follow it, and so does the list row.
        File renamed = new File(file.getParentFile(), "Interview.aac");
        assertFalse(file.exists());
        assertTrue(renamed.exists());
        try (Cursor row = rows("title=?", "Interview")) {
            assertTrue(row.moveToFirst());
            assertEquals(renamed.getPath(), row.getString(row.getColumnIndex(MediaStore.Audio.Media.DATA)));
        }
        assertEquals("Interview", rowText(0, R.id.fileName));

        // A name the file system refuses (a folder holds it) leaves the file and its row as they were.
        assertTrue(new File(file.getParentFile(), "Taken.aac").mkdir());
        clickInRow(R.id.itemBg);
        clickInRow(R.id.fileRename);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Taken");
        // The rename fails, so the file keeps its name and the row still has title Interview with
        // the renamed path.
        clickOk(dialog);
        assertTrue(renamed.exists());
        try (Cursor row = rows("title=?", "Interview")) {
            assertTrue(row.moveToFirst());
            assertEquals(renamed.getPath(), row.getString(row.getColumnIndex(MediaStore.Audio.Media.DATA)));
        }
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndTheFile() {
        File file = seed("Keep", 5000, day(2024, Calendar.MAY, 1));
        // Doomed is newer and so becomes row 0, the row the clicks delete.
        File doomed = seed("Doomed", 5000, day(2024, Calendar.MAY, 2));
        open();
        clickInRow(R.id.itemBg);
        clickInRow(R.id.fileDelete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.dialog_del_selfile_tip), shadowOf(dialog).getMessage().toString());
        clickOk(dialog);

        assertFalse(doomed.exists());
        assertTrue(file.exists());
        // With no where clause every media row counts, and only Keep's remains.
        try (Cursor row = rows(null)) {
            assertEquals(1, row.getCount());
        }
        assertEquals(1, list.getCount());
        assertEquals("Keep", rowText(0, R.id.fileName));
        assertEquals(screen.getString(R.string.record_delete_successful), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Keeps controller, screen and list in fields for the helpers and the teardown.
     */
    private void open() {
        controller = Robolectric.buildActivity(SoundRecorder.class).setup();
        screen = controller.get();
        Host.idle(0);
        list = (ListView) screen.findViewById(R.id.history);
    }

    /** A recording as the device holds it: a file in the record folder and its media row. */
    private static File seed(String title, long durationMs, long addedSeconds) {
        File file = new File(AppDir.getInstance().getAbsoluteDir(AppDir.Dir.RECORD), title + ".aac");
        insert(title, file, durationMs, addedSeconds);
        return file;
    }

    /**
     * Creates the folder and an empty file first, so the row's path exists; a failure there ends
     * the test with AssertionError. Duration is in milliseconds, and both dates are the same value
     * in seconds.
     */
    private static void insert(String title, File file, long durationMs, long addedSeconds) {
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        row.put(MediaStore.Audio.Media.DATE_ADDED, addedSeconds);
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, addedSeconds);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * Queries every column; the caller must close the cursor, as the try blocks do.
     */
    private static Cursor rows(String where, String... args) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null);
    }

    /** Noon of the day, in seconds, as the media store keeps dates. */
    private static long day(int year, int month, int day) {
        // month is a zero-based Calendar constant and the time is noon local time; dividing by
        // 1000 turns milliseconds into the seconds the media store uses.
        return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis() / 1000;
    }

    private void clickInRow(int id) {
        row(0).findViewById(id).performClick();
        Host.idle(0);
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    /**
     * getChildAt counts visible children, so it matches the list position only while the list is
     * scrolled to its top, which holds for these short lists.
     */
    private View row(int position) {
        return list.getChildAt(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }
}
