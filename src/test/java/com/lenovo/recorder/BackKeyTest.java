/*
 * Presses back on SoundRecorder in three states and checks each result. An expanded list row
 * collapses with no hint and no exit. The idle list shows a hint on the first press and finishes
 * on the second. The record panel closes with the take saved and listed. Each test starts from
 * Host.start, and teardown finishes every cached activity and destroys AudioController.
 */
package com.lenovo.recorder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.lenovo.recorder.app.ActivityCache;
import com.lenovo.recorder.app.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The back key on an opened item, on the idle list and on the record panel. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    @Before
    public void host() {
        Host.start();
        SelectionTest.loadsInline();
    }

    @After
    public void close() {
        ActivityCache.get().finishAll();
        AudioController.destroy();
    }

    /** One press of the back key, down and up, as the window hands it on. */
    static void back(SoundRecorder screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets the work the key handling posted run before the caller checks the screen.
        Host.idle(0);
    }

    @Test
    public void backClosesTheOpenedItem() throws Exception {
        SelectionTest.seed("R1", 1000);
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        Host.idle(0);
        View row = SelectionTest.row(screen, 0);
        row.performClick();
        Host.idle(0);
        // The expanded part, fileListDrop, is looked up from the row's parent, which holds it
        // beside the row view.
        View drop = ((View) SelectionTest.row(screen, 0).getParent()).findViewById(R.id.fileListDrop);
        assertEquals(View.VISIBLE, drop.getVisibility());

        back(screen);
        drop = ((View) SelectionTest.row(screen, 0).getParent()).findViewById(R.id.fileListDrop);
        assertEquals(View.GONE, drop.getVisibility());
        // Back went to closing the row, so the screen neither finishes nor shows the exit hint.
        assertFalse(screen.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backOnTheIdleListHintsFirstAndExitsSecond() {
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        Host.idle(0);

        back(screen);
        // The first press on an idle list only shows exit_message_info; the second press finishes
        // the screen.
        assertEquals(screen.getString(R.string.exit_message_info), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        back(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backFromTheRecordPanelSavesTheTakeAndShowsTheList() {
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        Host.idle(0);
        screen.findViewById(R.id.recordButton).performClick();
        // Moves the looper clock 1600 ms so what the tap posted has run before the record panel is
        // checked.
        Host.idle(1600);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timeLayout).getVisibility());

        back(screen);
        Host.idle(0);
        assertEquals(View.GONE, screen.findViewById(R.id.timeLayout).getVisibility());
        assertEquals(screen.getString(R.string.record_saved_file_reminder), ShadowToast.getTextOfLatestToast());
        ListView list = screen.findViewById(R.id.history);
        assertEquals(1, list.getAdapter().getCount());
        // The one listed item's path points at a file that now exists on storage.
        assertTrue(new File(((com.lenovo.recorder.model.bean.Audio) list.getAdapter().getItem(0)).path).exists());
        assertFalse(screen.isFinishing());
    }
}
