// Stand-in for the device's media store provider (authority "media"), which Robolectric lacks.
package com.lenovo.recorder.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;

/**
 * The media store's audio rows, playlists and playlist members in SQLite, for the uris the
 * recorder uses: {@code content://media/external/audio/media},
 * {@code content://media/external/audio/playlists} and
 * {@code content://media/external/audio/playlists/<id>/members}. Register it as the device would:
 * {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final int AUDIO = 1, PLAYLISTS = 2, MEMBERS = 3;
	private static final String[] TABLES = { null, "audio", "audio_playlists", "audio_playlists_map" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/audio/media", AUDIO);
		MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new Helper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The device sorts with its LOCALIZED collation, which SQLite here lacks.
		if (order != null) {
			order = order.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		}
		return mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection), args,
				null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (MATCHER.match(uri) == MEMBERS) {
			values = new ContentValues(values);
			values.put(Playlists.Members.PLAYLIST_ID, playlistId(uri));
		}
		long id = mHelper.getWritableDatabase().insert(table, null, values);
		if (id == -1) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), args);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count = mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), args);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every uri in this stub, whereas the platform's media provider returns a
		// MIME type for its audio and playlist uris.
		return null;
	}

	private static String table(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[match];
	}

	/** Limits a members uri to its playlist. */
	private static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) != MEMBERS) {
			return selection;
		}
		String where = Playlists.Members.PLAYLIST_ID + "=" + playlistId(uri);
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	private static long playlistId(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(3));
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, "media.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Holds far fewer columns than the platform's audio table, so an insert naming any
			// other column fails in SQLite here, and insert then returns null.
			db.execSQL("CREATE TABLE audio (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.DATA
					+ " TEXT, " + Media.TITLE + " TEXT, " + Media.DISPLAY_NAME + " TEXT, "
					+ Media.IS_MUSIC + " INTEGER, " + Media.DATE_ADDED + " INTEGER, "
					+ Media.DATE_MODIFIED + " INTEGER, " + Media.DURATION + " INTEGER, "
					+ Media.MIME_TYPE + " TEXT, " + Media.IS_RINGTONE + " INTEGER, " + Media.IS_ALARM
					+ " INTEGER, " + Media.IS_NOTIFICATION + " INTEGER, " + Media.IS_PODCAST
					+ " INTEGER, " + Media.IS_DRM + " INTEGER, " + Media.ARTIST + " TEXT, "
					+ Media.ALBUM + " TEXT, " + Media.ALBUM_ID + " INTEGER)");
			db.execSQL("CREATE TABLE audio_playlists (" + Playlists._ID + " INTEGER PRIMARY KEY, "
					+ Playlists.NAME + " TEXT)");
			db.execSQL("CREATE TABLE audio_playlists_map (" + Playlists.Members._ID
					+ " INTEGER PRIMARY KEY, " + Playlists.Members.AUDIO_ID + " INTEGER, "
					+ Playlists.Members.PLAYLIST_ID + " INTEGER, " + Playlists.Members.PLAY_ORDER
					+ " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
