/*
 * Tests AudioService through the same path the screen uses. AudioController hands out IRecord and
 * IPlay, whose listeners put every state change into one list, so each test compares that list
 * with the expected sequence. startTake adds the listener before the service binding completes, so
 * the first change is heard too. Time passes with Host.idle. The tests cover a normal take with
 * its media-store row and playlist entry, takes that fail, playback with seeking and earpiece
 * switching, and the service's reactions to calls, system broadcasts and screen off. Teardown
 * destroys AudioController first, then the service.
 */
package com.lenovo.recorder.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.lenovo.recorder.Host;
import com.lenovo.recorder.R;
import com.lenovo.recorder.SoundRecorder;
import com.lenovo.recorder.model.ModelFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * AudioService as the screen drives it: through AudioController, its bindings and the models.
 * States are logged as state * 100 + attach (so 407 is error 7).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private Application app;
    private AudioService service;
    /**
     * This list is shared by both listeners and is cleared between the phases of a test.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    private final IRecord.OnRecordStateChangedListener recordListener = (s, a) -> states.add(s * 100 + a);
    /**
     * Play states go into the same list as record states, so their order shows how the two
     * interleave.
     */
    private final IPlay.OnPlayStateChangedListener playListener = (s, a) -> states.add(s * 100 + a);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Host.start();
    }

    @After
    public void tearDown() {
        AudioController.destroy();
        service.onDestroy();
    }

    /** Starts a take through AudioController; the listener is added before the binding completes. */
    private IRecord startTake() {
        IRecord record = AudioController.getRecord(app);
        record.addListener(recordListener);
        record.startRecord(new IRecord.RecordParams());
        // Idling lets the bind and the start go through before the caller reads any state.
        Host.idle(0);
        return record;
    }

    private Cursor row(Uri uri) {
        // The row is selected by _ID equal to the uri's last path segment.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media._ID + "=?", new String[]{uri.getLastPathSegment()}, null);
        // A missing row fails here rather than later when a column is read.
        assertTrue(c.moveToFirst());
        return c;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    @Test
    public void takeIsRecordedPausedResumedStoppedAndSaved() {
        // The expected file name is R, the current time to the second, and .aac.
        String name = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".aac";
        IRecord record = startTake();
        Host.idle(700);
        assertTrue(record.pauseRecord());
        Host.idle(5000);
        assertTrue(record.resumeRecord());
        Host.idle(700);
        assertTrue(record.stopRecord());
        // Start, pause, resume and stop, with attach 0, give 100, 200, 100, 300.
        assertEquals(Arrays.asList(100, 200, 100, 300), states);

        IRecord.RecordController take = record.getRecordController();
        // 700 + 700 = 1400 ms; the 5000 ms paused is not counted.
        assertEquals(1400, take.getDuration());
        // AppDir fixes the storage root once per process; Robolectric gives each test its own root.
        assertTrue(take.getFile().getPath().endsWith(
                new File(Environment.getExternalStorageDirectory().getName(), "Audio/Soundrecorder/" + name).getPath()));
        // saveRecord returns the inserted media uri, and the controller keeps the same uri.
        Uri uri = take.saveRecord();
        assertEquals(uri, take.getMediaDbUri());
        Cursor c = row(uri);
        // The title is the file name without its four-character .aac suffix.
        assertEquals(name.substring(0, name.length() - 4), text(c, MediaStore.Audio.Media.TITLE));
        assertEquals(take.getFile().getAbsolutePath(), text(c, MediaStore.Audio.Media.DATA));
        assertEquals("My recordings", text(c, MediaStore.Audio.Media.ARTIST));
        assertEquals("Audio recordings", text(c, MediaStore.Audio.Media.ALBUM));
        assertEquals("1400", text(c, MediaStore.Audio.Media.DURATION));
        c.close();
        // The take is also added to a playlist named "My recordings", whose member row holds the
        // take's row id.
        Cursor playlist = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Playlists.NAME + "=?", new String[]{"My recordings"}, null);
        assertTrue(playlist.moveToFirst());
        Cursor members = app.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getLong(0)),
                null, null, null, null);
        assertTrue(members.moveToFirst());
        assertEquals(uri.getLastPathSegment(), text(members, MediaStore.Audio.Playlists.Members.AUDIO_ID));
    }

    @Test
    public void failedTakesReportTheirErrors() {
        // First, while no take has run: storage that is not mounted refuses the take.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        IRecord record = startTake();
        // No controller is made for a refused take, and only the error state 400 +
        // SDCARD_ACCESS_ERROR is heard.
        assertNull(record.getRecordController());
        assertEquals(Arrays.asList(400 + Error.SDCARD_ACCESS_ERROR), states);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // A take of 1 s or less is dropped with its file.
        states.clear();
        // The same IRecord is reused; the list was cleared, so only this take's changes are
        // compared.
        record.startRecord(new IRecord.RecordParams());
        File file = record.getRecordController().getFile();
        // The file exists from the start of the take.
        assertTrue(file.exists());
        Host.idle(1000);
        // A 1000 ms take makes stopRecord return false; recording is followed by the
        // ZERO_LENGTH_ERROR state, and the file is deleted.
        assertFalse(record.stopRecord());
        assertEquals(Arrays.asList(100, 400 + Error.ZERO_LENGTH_ERROR), states);
        assertFalse(file.exists());

        // A take whose file is removed meanwhile ends with FILE_DELETE, told by the folder's
        // FileObserver (its thread may be first) or else by stopRecord.
        states.clear();
        record.startRecord(new IRecord.RecordParams());
        assertTrue(record.getRecordController().getFile().delete());
        Host.idle(2000);
        record.stopRecord();
        // The idle after stopRecord lets a report posted from the observer's thread arrive before
        // the list is compared.
        Host.idle(0);
        assertEquals(Arrays.asList(100, 400 + Error.FILE_DELETE), states);
        // With its file gone, the take has nothing to save, so saveRecord gives null.
        assertNull(record.getRecordController().saveRecord());
    }

    @Test
    public void savedTakePlaysPausesSeeksResumesAndSwitchesToEarpiece() {
        IRecord record = startTake();
        Host.idle(3000);
        record.stopRecord();
        File file = record.getRecordController().getFile();
        record.getRecordController().saveRecord();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Clearing here leaves only the playback states in the list.
        states.clear();

        IPlay play = AudioController.getPlay(app);
        play.addListener(playListener);
        // Idling lets the play binding complete before startPlay is called.
        Host.idle(0);
        assertTrue(play.startPlay(new IPlay.PlayParams(file)));
        Host.idle(500);
        assertTrue(play.pausePlay());
        // A seek made while paused is read back at once as 2000 ms played.
        assertTrue(play.seekTo(2000));
        assertEquals(2000, play.getPlayController().getPlayedTime());
        assertTrue(play.resumePlay());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The mode is saved in the audio model before changeMode in each direction. The earpiece
        // sets communication mode, and the speaker returns to normal.
        ModelFactory.getAudioModel(app).saveAudioModel(IPlay.PlayParams.MODE_EARPHONE);
        assertTrue(play.changeMode(IPlay.PlayParams.MODE_EARPHONE));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        ModelFactory.getAudioModel(app).saveAudioModel(IPlay.PlayParams.MODE_SPEAKER);
        assertTrue(play.changeMode(IPlay.PlayParams.MODE_SPEAKER));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // Resumed at 2000 ms of a 3000 ms file, 1100 ms more runs past the end. The list therefore
        // ends on the state the player reaches there, after start, pause and resume.
        Host.idle(1100);
        assertEquals(Arrays.asList(1100, 1200, 1100, 1300), states);
    }

    // The service's side of interruptions: calls, the system broadcasts and screen off acting on a take.

    /** A take of 1.5 s through AudioController, heard from its start. */
    private IRecord runningTake() {
        states.clear();
        IRecord record = startTake();
        // 1500 ms is longer than one second, so stopping this take will not drop it.
        Host.idle(1500);
        assertEquals(Arrays.asList(100), states);
        return record;
    }

    /** The call state as telephony tells the listener AudioService registered. */
    private void callState(int state) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the new state to the listener the service registered, and idling
        // delivers it.
        shadowOf(tm).setCallState(state);
        Host.idle(0);
    }

    @Test
    public void callPausesRecordingAndPlaybackAndItsEndNotifiesOrResumes() throws Exception {
        IRecord record = runningTake();
        // A separate 60 s file plays alongside the take, so one call can be seen pausing both.
        File other = new File(app.getFilesDir(), "other.aac");
        assertTrue(other.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        IPlay play = AudioController.getPlay(app);
        play.addListener(playListener);
        Host.idle(0);
        assertTrue(play.startPlay(new IPlay.PlayParams(other)));

        callState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call pauses both: the take goes to 200 and the player to 1200, after their
        // starts.
        assertEquals(Arrays.asList(100, 1100, 200, 1200), states);

        // The call ends while another app is on top: the take stays paused and the ongoing
        // notification offers to reopen the screen, which then asks to continue or stop.
        callState(TelephonyManager.CALL_STATE_IDLE);
        // The take is still in the paused state, the same 2 seen after pauseRecord.
        assertEquals(2, record.getRecordController().getState());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SoundRecorder.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens SoundRecorder with a recorderState extra of 0.
        assertEquals(0, tap.getIntExtra("recorderState", -1));

        // The next call ends with the recorder on top and unlocked: the take resumes.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task list with SoundRecorder on top is faked, and the service consults it when a call
        // ends.
        task.topActivity = new ComponentName(app, SoundRecorder.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        callState(TelephonyManager.CALL_STATE_IDLE);
        // Only the take resumes (100); playback gets no new state.
        assertEquals(Arrays.asList(100, 1100, 200, 1200, 100), states);

        // A take the user paused, as the screen pauses it, stays paused when a call ends there.
        record.setActivePauseByUser(true);
        record.pauseRecord();
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(2, record.getRecordController().getState());
    }

    @Test
    public void systemBroadcastsAndScreenOffStopAndSaveTheTake() {
        // Each action is sent to a fresh 1.5 s take, and each must stop it (300) and save it,
        // leaving a media uri.
        for (String action : new String[]{"com.android.deskclock.ALARM_ALERT", Intent.ACTION_DEVICE_STORAGE_LOW,
                "android.intent.action.ACTION_SHUTDOWN", Intent.ACTION_LOCALE_CHANGED}) {
            IRecord record = runningTake();
            app.sendBroadcast(new Intent(action));
            Host.idle(0);
            // The action is the assertion message, so a failure names the broadcast that caused
            // it.
            assertEquals(action, Arrays.asList(100, 300), states);
            assertNotNull(action, record.getRecordController().getMediaDbUri());
        }
        // The latest toast after the loop is the no-space message.
        assertEquals(app.getString(R.string.error_no_space), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The service's last broadcast carries the change-and-exit action.
        assertEquals("SoundRecorderChangeAndExit", sent.get(sent.size() - 1).getAction());

        // Screen off leaves a running take alone and stops and saves a paused one.
        IRecord record = runningTake();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(0);
        // The first screen off leaves the take in state 1, still recording.
        assertEquals(1, record.getRecordController().getState());
        record.pauseRecord();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(0);
        // The second screen off turns the pause (200) into a stop (300), and the take is saved.
        assertEquals(Arrays.asList(100, 200, 300), states);
        assertNotNull(record.getRecordController().getMediaDbUri());
    }
}
