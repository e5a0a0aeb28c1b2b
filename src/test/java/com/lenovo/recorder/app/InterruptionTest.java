package com.lenovo.recorder.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lenovo.recorder.Host;
import com.lenovo.recorder.R;
import com.lenovo.recorder.SoundRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13, the service's side: calls, the system broadcasts and screen off acting on a take.
 * States are logged as state * 100 + attach.
 */
@RunWith(RobolectricTestRunner.class)
public class InterruptionTest {
    private Application app;
    private AudioService service;
    private final List<Integer> states = new ArrayList<Integer>();
    private final IRecord.OnRecordStateChangedListener recordListener = (s, a) -> states.add(s * 100 + a);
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

    /** A take of 1.5 s through AudioController, heard from its start. */
    private IRecord startTake() {
        states.clear();
        IRecord record = AudioController.getRecord(app);
        record.addListener(recordListener);
        record.startRecord(new IRecord.RecordParams());
        Host.idle(1500);
        assertEquals(Arrays.asList(100), states);
        return record;
    }

    /** The call state as telephony tells the listener AudioService registered. */
    private void callState(int state) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state);
        Host.idle(0);
    }

    @Test
    public void callPausesRecordingAndPlaybackAndItsEndNotifiesOrResumes() throws Exception {
        IRecord record = startTake();
        File other = new File(app.getFilesDir(), "other.aac");
        assertTrue(other.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        IPlay play = AudioController.getPlay(app);
        play.addListener(playListener);
        Host.idle(0);
        assertTrue(play.startPlay(new IPlay.PlayParams(other)));

        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(Arrays.asList(100, 1100, 200, 1200), states);

        // The call ends while another app is on top: the take stays paused and the ongoing
        // notification offers to reopen the screen, which then asks to continue or stop.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(2, record.getRecordController().getState());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SoundRecorder.class.getName(), tap.getComponent().getClassName());
        assertEquals(0, tap.getIntExtra("recorderState", -1));

        // The next call ends with the recorder on top and unlocked: the take resumes.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SoundRecorder.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Arrays.asList(100, 1100, 200, 1200, 100), states);
    }

    @Test
    public void systemBroadcastsAndScreenOffStopAndSaveTheTake() {
        for (String action : new String[]{"com.android.deskclock.ALARM_ALERT", Intent.ACTION_DEVICE_STORAGE_LOW,
                "android.intent.action.ACTION_SHUTDOWN", Intent.ACTION_LOCALE_CHANGED}) {
            IRecord record = startTake();
            app.sendBroadcast(new Intent(action));
            Host.idle(0);
            assertEquals(action, Arrays.asList(100, 300), states);
            assertNotNull(action, record.getRecordController().getMediaDbUri());
        }
        assertEquals(app.getString(R.string.error_no_space), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("SoundRecorderChangeAndExit", sent.get(sent.size() - 1).getAction());

        // Screen off leaves a running take alone and stops and saves a paused one.
        IRecord record = startTake();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(0);
        assertEquals(1, record.getRecordController().getState());
        record.pauseRecord();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(0);
        assertEquals(Arrays.asList(100, 200, 300), states);
        assertNotNull(record.getRecordController().getMediaDbUri());
    }
}
