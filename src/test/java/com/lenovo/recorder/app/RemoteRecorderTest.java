/*
 * Drives AudioService from outside as another app would. setUp starts the service through Host and
 * binds it, and the connection callback hands over the IRecorder proxy. Each test then calls that
 * proxy and idles Host for the length of the take. It checks the callback codes, which collect in
 * states in call order, and the media store row found by the take's file path. tearDown destroys
 * AudioController and the started service.
 */
package com.lenovo.recorder.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.lenovo.recorder.Host;
import com.lenovo.recorder.client.IRecordCallback;
import com.lenovo.recorder.client.IRecorder;
import com.lenovo.recorder.client.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Another app binds AudioService and records through com.lenovo.recorder.client.IRecorder.
 * The callback's states are logged as state * 100 + errorCode.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRecorderTest {
    private Application app;
    private AudioService service;
    private IRecorder recorder;
    /**
     * Shared by every take in a test and cleared between takes; for example, 100 is state 1 with
     * error 0 and 600 is state 6 with error 0.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    private final IRecordCallback callback = new IRecordCallback.Stub() {
        @Override
        public void onRecordStateChanged(int state, int errorCode) {
            states.add(state * 100 + errorCode);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Host.start();
        app.bindService(new Intent().setComponent(new ComponentName("com.lenovo.recorder",
                "com.lenovo.recorder.app.AudioService")), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // recorder stays null until this runs; setUp relies on Host.idle(0) below to let
                // the bind deliver it before any test calls the proxy.
                recorder = IRecorder.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.idle(0);
    }

    @After
    public void tearDown() {
        AudioController.destroy();
        service.onDestroy();
    }

    /**
     * Starts a take for the client. The file stands for what the device's recorder would write
     * (the recorder's shadow writes none).
     */
    private File start(int scene, String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // The assertion fails if the name already exists in the files dir, so every call in a test
        // needs a fresh name.
        assertTrue(file.createNewFile());
        RecordConfig config = new RecordConfig();
        config.sampleRate = 8000;
        config.bitRate = 12200;
        config.channel = 1;
        config.filePath = file.getPath();
        config.format = 3;
        config.encoder = 1;
        config.mimeType = "audio/amr";
        recorder.startRecord(scene, config, callback);
        Host.idle(0);
        return file;
    }

    private Cursor row(File file) {
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{file.getPath()}, null);
        // Returns null when no row has this path; that is how an abandoned take is shown to have
        // left nothing in the media store.
        return c.moveToFirst() ? c : null;
    }

    @Test
    public void clientRecordsPausesResumesStopsAbandonsAndHearsErrors() throws Exception {
        File file = start(0, "client.amr");
        Host.idle(800);
        recorder.pauseRecord();
        recorder.resumeRecord();
        Host.idle(800);
        recorder.stopRecord();
        // State 1 after start and again after resume, 2 on pause, then 3 and 5 from the single
        // stop.
        assertEquals(Arrays.asList(100, 200, 100, 300, 500), states);
        Cursor c = row(file);
        // The title is the file name without its extension, so client.amr gives client.
        assertEquals("client", c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        assertEquals("audio/amr", c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
        assertEquals("My recordings", c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));

        states.clear();
        File abandoned = start(0, "aband.amr");
        Host.idle(1500);
        recorder.abandRecord();
        // Abandoning reports only state 6 and leaves no media row, though start created the file
        // itself.
        assertEquals(Arrays.asList(100, 600), states);
        assertNull(row(abandoned));

        states.clear();
        start(0, "short.amr");
        Host.idle(1000);
        recorder.stopRecord();
        // The first take ran 800 + 800 ms and was saved. This one stops after 1000 ms and ends in
        // state 4 carrying Error.ZERO_LENGTH_ERROR, with no state 3 before it.
        assertEquals(Arrays.asList(100, 400 + Error.ZERO_LENGTH_ERROR), states);
    }

    @Test
    public void callTakesOverTheScreensTakeAndIsSavedAsCallRecording() throws Exception {
        List<Integer> screen = new ArrayList<Integer>();
        IRecord.OnRecordStateChangedListener listener = (s, a) -> screen.add(s * 100 + a);
        IRecord record = AudioController.getRecord(app);
        record.addListener(listener);
        record.startRecord(new IRecord.RecordParams());
        Host.idle(1500);
        // Kept so the screen's controller can still be checked after the call replaces it;
        // getRecordController on record then returns the call's controller.
        IRecord.RecordController own = record.getRecordController();

        // The screen's take is stopped and saved before the call's starts.
        File file = start(1, "call.amr");
        // Starting the scene 1 take alone stopped and saved the screen's take, which is why own
        // now has a media uri.
        assertEquals(Arrays.asList(100, 300, 500), screen);
        assertNotNull(own.getMediaDbUri());
        assertEquals(IRecord.RecordScene.CALL, record.getRecordController().getScene());

        Host.idle(1500);
        recorder.stopRecord();
        assertEquals(Arrays.asList(100, 300, 500), states);
        // The screen's listener hears none of the call's take, though record now holds the call's
        // controller.
        assertEquals(Arrays.asList(100, 300, 500), screen);
        Cursor c = row(file);
        assertEquals("Call recordings", c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
    }
}
