/*
 * Exercises the list's selection mode. A long press enters it; the action mode's overflow selects
 * all, deselects all and deletes; back leaves it. The static helpers are shared with other tests.
 * seed writes an empty file and its media-store row, and loadsInline runs list loads on the main
 * thread. row finds a row's clickable view, viewWithText searches the window for a shown title,
 * and overflowItem opens the overflow popup and finds or taps an entry. Each test seeds
 * recordings, builds the screen so the list loads them, then checks titles, remaining files and
 * media-store rows.
 */
package com.lenovo.recorder;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.recorder.app.ActivityCache;
import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.AudioController;
import com.lenovo.recorder.model.bean.Audio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list's selection mode and the deletion of several recordings. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    /** Puts a recording (a real file and its media-store row) under the record folder. */
    static File seed(String name, long modifiedSeconds) throws Exception {
        // The file is created empty; the 5000 ms duration exists only in its row.
        File file = new File(AppDir.getInstance().getAbsoluteDir(AppDir.Dir.RECORD), name + ".aac");
        file.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, name);
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.DURATION, 5000);
        // The value is in seconds. In the delete test rows 0 and 2 turn out to be the newest and
        // the oldest, with the middle one at row 1.
        row.put(MediaStore.Audio.Media.DATE_ADDED, modifiedSeconds);
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, modifiedSeconds);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Runs the list's loads on the main thread, so that Host.idle delivers them. */
    static void loadsInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static View row(SoundRecorder screen, int position) {
        // Idling first lets pending list updates be laid out before a child is read.
        Host.idle(0);
        ListView list = screen.findViewById(R.id.history);
        // getChildAt is relative to the first visible row, so the position is shifted by it;
        // itemBg is the view that takes the clicks.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.itemBg);
    }

    /** The visible view under root showing exactly text, or null. */
    static View viewWithText(View root, String text) {
        // Hidden subtrees are skipped, so a title that is no longer shown gives null.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match of the whole text counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the action mode's overflow and returns its item titled title, tapped if tap. */
    static MenuItem overflowItem(View window, String title, boolean tap) {
        ArrayList<View> more = new ArrayList<>();
        // The overflow button is found by its content description, and the first match is used.
        window.findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        more.get(0).performClick();
        Host.idle(0);
        // The overflow entries live in a popup window, read from the latest one the application's
        // shadow saw.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                if (tap) {
                    // The click passes position i with a null view and id 0, then idles so the
                    // item's action runs.
                    items.performItemClick(null, i, 0);
                    Host.idle(0);
                }
                return item;
            }
        }
        // No entry has the title; callers assert on the result.
        return null;
    }

    @Before
    public void host() {
        Host.start();
        // Loads must run inline before any screen is built in a test.
        loadsInline();
    }

    @After
    public void close() {
        ActivityCache.get().finishAll();
        AudioController.destroy();
    }

    @Test
    public void longPressSelectsAndDeleteRemovesEveryCheckedRecording() throws Exception {
        File oldest = seed("R1", 1000);
        File middle = seed("R2", 2000);
        File newest = seed("R3", 3000);
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        Host.idle(0);
        View window = screen.getWindow().getDecorView();

        // The long press must be handled, and it opens the mode with that row checked.
        assertTrue(row(screen, 0).performLongClick());
        Host.idle(0);
        assertNotNull(viewWithText(window, "Selected 1 items"));

        overflowItem(window, "Select all", true);
        assertNotNull(viewWithText(window, "Selected 3 items"));
        overflowItem(window, "Deselect all", true);
        assertNotNull(viewWithText(window, "Select items"));
        // With nothing checked, Delete is disabled, so a deletion always needs at least one row.
        assertFalse(overflowItem(window, "Delete", false).isEnabled());

        row(screen, 0).performClick();
        row(screen, 2).performClick();
        Host.idle(0);
        assertNotNull(viewWithText(window, "Selected 2 items"));
        assertTrue(overflowItem(window, "Delete", true).isEnabled());
        // Deleting asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);

        assertFalse(newest.exists());
        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        ListView list = screen.findViewById(R.id.history);
        // Both the files and their media-store rows are gone: the adapter and the query each count
        // one left.
        assertEquals(1, list.getAdapter().getCount());
        try (Cursor rows = screen.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void backLeavesTheSelectionModeAndKeepsEveryRecording() throws Exception {
        File file = seed("R1", 1000);
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        Host.idle(0);
        row(screen, 0).performLongClick();
        Host.idle(0);
        View recordBar = screen.findViewById(R.id.recordLayout);
        // The record bar is hidden while the mode is open.
        assertEquals(View.GONE, recordBar.getVisibility());

        BackKeyTest.back(screen);
        Host.idle(1500);
        View window = screen.getWindow().getDecorView();
        assertNull(viewWithText(window, "Selected 1 items"));
        assertEquals(View.VISIBLE, recordBar.getVisibility());
        assertFalse(((Audio) ((ListView) screen.findViewById(R.id.history)).getAdapter().getItem(0)).isChecked);
        assertTrue(file.exists());
        // Back leaves the mode, not the activity: the record bar returns, the row is unchecked and
        // the file remains.
        assertFalse(screen.isFinishing());
    }
}
