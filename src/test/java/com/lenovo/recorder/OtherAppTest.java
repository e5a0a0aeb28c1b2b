/*
 * Drives SoundRecorder the way another app would start it, and checks the result it hands back.
 * One request is the record-sound action with a byte limit; the other is a get-content request for
 * audio. Each test builds the activity from its intent and lets the main looper run with
 * Host.idle. It then clicks views and reads the result code and data off the activity's shadow.
 * Setup starts the service and runs list loads inline before any screen exists. Teardown finishes
 * every cached activity and destroys AudioController, so no screen or binding carries into the
 * next test.
 */
package com.lenovo.recorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lenovo.recorder.app.ActivityCache;
import com.lenovo.recorder.app.AudioController;
import com.lenovo.recorder.app.AudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen started by another app to record, or to pick a recording. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppTest {

    private AudioService service;

    @Before
    public void host() {
        service = Host.start();
        // This must run before the activity is built, because the list's load starts during setup
        // and Host.idle must deliver it.
        SelectionTest.loadsInline();
    }

    @After
    public void close() {
        ActivityCache.get().finishAll();
        // AudioController holds static state that would otherwise outlive this test.
        AudioController.destroy();
    }

    @Test
    public void recordSoundOpensThePanelAndReturnsTheSavedTake() {
        Intent request = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                .putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 600000L);
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class, request).setup().get();
        Host.idle(0);
        // When opened by another app, the time panel shows at once; on a launcher start it is GONE
        // until recording begins.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timeLayout).getVisibility());

        screen.findViewById(R.id.recordButton).performClick();
        // 1500 ms gives a take longer than one second; a take of 1 s or less is dropped, so saving
        // a shorter one would return no take.
        Host.idle(1500);
        screen.findViewById(R.id.saveButton).performClick();
        Host.idle(0);

        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri take = shadow.getResultIntent().getData();
        // The last path segment (the row id) is cut off, so only the collection part of the
        // returned uri is compared; the id depends on the insert.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString(),
                take.toString().substring(0, take.toString().lastIndexOf('/')));
    }

    @Test
    public void theTakeEndsAtTheLengthTheBytesAllowAndComesBack() throws Exception {
        Intent request = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                .putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 600000L);
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class, request).setup().get();
        Host.idle(0);
        screen.findViewById(R.id.recordButton).performClick();
        Host.idle(1500);
        // mMediaRecorder is private, so reflection reads the recorder the controller built, so
        // that its shadow can be inspected.
        Field field = service.getRecordController().getClass().getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(service.getRecordController());
        // The recorder's duration limit is derived from the request's byte limit; this pins the
        // value that 600000 bytes must yield.
        assertEquals(49000, shadowOf(recorder).getMaxDuration());

        // This fires the event the recorder sends on reaching that limit, through the listener the
        // controller registered. The screen must then finish with the saved take's media uri as
        // its result.
        shadowOf(recorder).getInfoListener()
                .onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        Host.idle(0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(service.getRecordController().getMediaDbUri(), shadowOf(screen).getResultIntent().getData());
    }

    @Test
    public void getContentReturnsTheTappedRecordingsFile() throws Exception {
        File file = SelectionTest.seed("R1", 1000);
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class, request).setup().get();
        Host.idle(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timeLayout).getVisibility());

        // The first tap on the row leaves the screen open; only a second tap on the same row
        // finishes it.
        SelectionTest.row(screen, 0).performClick();
        Host.idle(0);
        assertFalse(screen.isFinishing());
        SelectionTest.row(screen, 0).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is a file uri of the seeded recording, not a media-store uri.
        assertEquals(Uri.fromFile(file), shadowOf(screen).getResultIntent().getData());
    }
}
