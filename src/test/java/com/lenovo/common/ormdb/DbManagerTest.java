/*
 * Runs the annotation-mapped tables against one database file, orm-test.db. Each DbManager is
 * built by open at a chosen schema version, with a DbLog that adds every reported error to errors.
 * Tests write and read annotated objects, check the rows that come back, then check that errors
 * stayed empty, using its contents as the failure message. The upgrade tests close a version 1
 * manager before opening the same file at version 2, so the later manager finds stored data and an
 * older version. The last test only builds MainActivity and checks its title text and menu.
 */
package com.lenovo.common.ormdb;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.common.ormdb.DbManager.DbFieldValue;
import com.lenovo.common.ormdb.DbManager.DbOrder;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;
import com.lenovo.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The ORM through DbManager / DbUtil, and its MainActivity screen. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @DbTable(name = "note")
    public static class Note {
        /**
         * With autoIncrement the ids follow insert order, so the second insert in the first test
         * gets id 2.
         */
        @DbField(primaryKey = true, autoIncrement = true)
        public int id;
        @DbField
        public String title;
        @DbField
        public int size;

        public Note() {
        }

        Note(String title, int size) {
            this.title = title;
            this.size = size;
        }
    }

    /** The same table at version 2: one more column, and a static upgrade2 run after it. */
    @DbTable(name = "note")
    public static class Note2 {
        @DbField(primaryKey = true, autoIncrement = true)
        public int id;
        @DbField
        public String title;
        @DbField
        public int size;
        /**
         * Rows stored before version 2 read "none" here, as the upgrade test checks on its version
         * 1 row.
         */
        @DbField(version = 2, defaultValue = "none")
        public String tag;

        /**
         * The upgrade test stores size 4 at version 1 and expects 40 after opening at version 2,
         * so this runs once over the existing rows.
         */
        static void upgrade2(SQLiteDatabase db) {
            db.execSQL("UPDATE note SET size = size * 10");
        }
    }

    /** Version 2 of the same table whose upgrade method fails. */
    @DbTable(name = "note")
    public static class BrokenNote2 {
        @DbField(primaryKey = true, autoIncrement = true)
        public int id;
        @DbField(version = 2, defaultValue = "none")
        public String tag;

        /**
         * The table named here does not exist, so execSQL throws, and the failed-upgrade test
         * expects the stored version to stay at 1.
         */
        static void upgrade2(SQLiteDatabase db) {
            db.execSQL("UPDATE nosuch SET size = 0");
        }
    }

    /** A table that version 2 adds. */
    @DbTable(version = 2)
    public static class Label {
        /**
         * Not auto-incremented, so the caller sets name before inserting, as the upgrade test
         * does.
         */
        @DbField(primaryKey = true)
        public String name;
    }

    private final List<String> errors = new ArrayList<String>();

    /**
     * Every call opens the same file name with the given version and table classes, copied into a
     * new ArrayList. Log messages are dropped, while both error overloads feed errors.
     */
    private DbManager open(int version, Class<?>... tables) {
        return new DbManager(RuntimeEnvironment.getApplication(), "orm-test.db", version,
                new ArrayList<Class<?>>(Arrays.asList(tables)), new DbLog() {
                    public void log(String tag, String log) {
                    }

                    public void error(String tag, String log, Throwable throwable) {
                        errors.add(log + ": " + throwable);
                    }

                    public void error(String tag, String log) {
                        errors.add(log);
                    }
                });
    }

    /**
     * Joins titles with commas and puts none before the first: "d" then "it's" gives "d,it's".
     */
    private static String titles(List<Note> notes) {
        StringBuilder sb = new StringBuilder();
        for (Note n : notes) {
            sb.append(sb.length() == 0 ? "" : ",").append(n.title);
        }
        return sb.toString();
    }

    @Test
    public void tablesAreCreatedFilledQueriedChangedAndDropped() {
        DbManager db = open(1, Note.class);
        // The apostrophe checks that values are quoted; the lookup by "it's" below finds this row
        // with id 1.
        assertTrue(db.insert(new Note("it's", 3)));
        assertEquals(2, db.insertAutoIncrement(new Note("b", 1)));
        assertTrue(db.batchInsert(Arrays.asList(new Note("c", 2), new Note("d", 5))));

        // Rows are it's 3, b 1, c 2, d 5. The filter size > 1 keeps it's, c and d; descending by
        // size gives d, it's, c; the limit of 2 leaves "d,it's".
        List<Note> big = db.query(Note.class, "size > 1", new DbOrder[] {new DbOrder("size", false)}, 2);
        assertEquals("d,it's", titles(big));
        Note quoted = db.query(Note.class, new DbFieldValue[] {new DbFieldValue("title", "it's")}, null).get(0);
        assertEquals(1, quoted.id);

        ContentValues cv = new ContentValues();
        cv.put("size", 7);
        assertTrue(db.update(Note.class, DbUtil.convert(cv), new DbFieldValue[] {new DbFieldValue("title", "b")}));
        quoted.title = "a";
        // Matches the row by the object's id, 1 from the query, so row 1 reads "a" afterwards.
        assertTrue(db.update(quoted));
        assertTrue(db.delete(Note.class, new DbFieldValue[] {new DbFieldValue("title", "c")}));
        // An empty where keeps every row. After c is deleted, ids 1, 2 and 4 read a, b, d, and
        // index 1 is b with the size 7 set through ContentValues.
        List<Note> all = db.query(Note.class, "", new DbOrder[] {new DbOrder("id")});
        assertEquals("a,b,d", titles(all));
        assertEquals(7, all.get(1).size);
        assertEquals(errors.toString(), 0, errors.size());

        assertTrue(db.dropTable(Note.class));
        // A query on a dropped table yields null rather than an empty list.
        assertNull(db.query(Note.class));
    }

    @Test
    public void aHigherVersionAddsColumnsAndTablesAndRunsTheUpgradeMethod() {
        DbManager v1 = open(1, Note.class);
        v1.insert(new Note("old", 4));
        // Closed first so the version 2 manager opens the file fresh and finds version 1 stored.
        v1.closeDB();

        DbManager v2 = open(2, Note2.class, Label.class);
        Note2 old = v2.query(Note2.class).get(0);
        assertEquals("none", old.tag);
        assertEquals(40, old.size);
        Label label = new Label();
        label.name = "x";
        assertTrue(v2.insert(label));
        assertEquals("x", v2.query(Label.class).get(0).name);
        assertEquals(errors.toString(), 0, errors.size());
    }

    @Test
    public void aFailedUpgradeKeepsTheOldVersion() {
        DbManager v1 = open(1, Note.class);
        v1.insert(new Note("old", 4));
        v1.closeDB();

        // openDB runs the upgrade, which fails inside upgrade2. The file is then reopened
        // read-only outside the manager to read its stored user version.
        open(2, BrokenNote2.class).openDB();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("orm-test.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, raw.getVersion());
        raw.close();
    }

    @Test
    public void aFailedConflictDeleteInsertsNothingAndNoTransactionReadsFalse() {
        DbManager db = open(1, Note.class);
        assertTrue(db.insert(new Note("a", 1)));
        assertFalse(db.inTransaction());
        // "nosuch" is not a column, so the call reports failure and the size 2 row is never
        // stored; the single row of size 3 below shows this.
        assertFalse(db.batchInsert(Arrays.asList(new Note("a", 2)), new String[] {"nosuch"}));
        // With title as the conflict column, the existing "a" row gives way to the new one,
        // leaving one row with size 3.
        assertTrue(db.batchInsert(Arrays.asList(new Note("a", 3)), new String[] {"title"}));
        List<Note> all = db.query(Note.class);
        assertEquals(1, all.size());
        assertEquals(3, all.get(0).size);
    }

    @Test
    public void aTransactionEndsWhileAnotherThreadWaitsToWrite() throws Exception {
        DbManager db = open(1, Note.class);
        Thread writer = new Thread(() -> db.insert(new Note("after", 2)));
        Thread owner = new Thread(() -> {
            db.beginTransaction();
            db.insert(new Note("in", 1));
            writer.start();
            try {
                Thread.sleep(300); // the writer now holds the manager's lock, waiting for the database
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        });
        // Daemon threads and the 5 s joins make a hang fail the assertions instead of holding up
        // the run. An owner still alive after its join means endTransaction stayed blocked behind
        // the waiting writer.
        writer.setDaemon(true);
        owner.setDaemon(true);
        owner.start();
        owner.join(5000);
        assertFalse(owner.isAlive());
        writer.join(5000);
        // The owner's row commits first with id 1, and the writer's insert follows with id 2.
        assertEquals("in,after", titles(db.query(Note.class, "", new DbOrder[] {new DbOrder("id")})));
    }

    @Test
    public void mainActivityOpensWithItsLayoutAndMenu() {
        // setup() takes the activity through create, start and resume. The content view's first
        // child is the layout root, and its first child shows the title string.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.ormdb_title), ((TextView) root.getChildAt(0)).getText().toString());
        // A RoboMenu stands in for the options menu, so onCreateOptionsMenu can fill it and return
        // true.
        RoboMenu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }
}
