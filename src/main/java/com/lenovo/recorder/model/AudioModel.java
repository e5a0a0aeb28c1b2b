/*
 * Keeps recordings in the system MediaStore audio table and stores the audio mode settings in
 * shared preferences. addToMediaDB inserts a row for a finished recording, then finds or creates
 * the recorder playlist, appends the row to it and merges album ids. queryAudios, isNameUsed,
 * updateAudio and the delete methods read and change rows whose DATA path matches a Soundrecorder
 * directory pattern. Every method goes through the context that BaseModel.init stores, so the
 * model must come from the factory before use.
 */
package com.lenovo.recorder.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lenovo.common.util.CollectionUtil;
import com.lenovo.common.util.FileUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.recorder.R;
import com.lenovo.recorder.app.IRecord;
import com.lenovo.recorder.model.bean.Audio;
import com.lenovo.recorder.model.bean.RecordConfig;
import com.lenovo.recorder.model.listener.NoneListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AudioModel extends BaseModel<NoneListener>
{
    private final String TAG = AudioModel.class.getSimpleName();

    /**
     * Preferences key for the recording audio mode; getAudioMode reads it with default 0 and
     * saveAudioModel writes it.
     */
    final String KEY_AUDIO_MODE = "audiomode";

    /**
     * Preferences key for the system audio mode, read and written by getSysAudioMode and
     * saveSysAudioModel in the same way.
     */
    final String KEY_SYS_AUDIO_MODE = "sysaudiomode";

    public AudioModel()
    {

    }

    /**
     * 将录音文件添加到media数据库中，并加入录音播放列表
     */
    public Uri addToMediaDB(IRecord.RecordController controller)
    {
        // Returns the new row's URI on a successful insert, or the collection URI when the insert
        // fails but the file still exists. Returns null when the controller is null, the file is
        // missing, or the file is gone after a failed insert.
        Uri ret = null;
        if (controller != null)
        {
            File file = controller.getFile();
            if (FileUtil.fileExist(file.getAbsolutePath()))
            {
                RecordConfig config = controller.getConfig();

                LogUtil.stack(TAG, "addToMediaDB:" + file.getAbsolutePath());
                Resources res = getContext().getResources();
                ContentValues cv = new ContentValues();
                // DATE_ADDED takes the current time and DATE_MODIFIED the file's own timestamp;
                // both are milliseconds divided by 1000 into seconds, so 5999 ms becomes 5.
                long current = System.currentTimeMillis();
                long modDate = file.lastModified();
                cv.put(MediaStore.Audio.Media.IS_MUSIC, "1");
                cv.put(MediaStore.Audio.Media.TITLE,
                        FileUtil.getFileNameWithoutSuffix(file.getAbsolutePath()));
                cv.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                cv.put(MediaStore.Audio.Media.DATE_ADDED,
                        (int) (current / 1000));
                cv.put(MediaStore.Audio.Media.DATE_MODIFIED,
                        (int) (modDate / 1000));
                cv.put(MediaStore.Audio.Media.DURATION,
                        controller.getDuration());
                cv.put(MediaStore.Audio.Media.MIME_TYPE, config.mimeType);
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, "0");
                cv.put(MediaStore.Audio.Media.IS_ALARM, "0");
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, "0");
                cv.put(MediaStore.Audio.Media.IS_PODCAST, "0");
                cv.put(MediaStore.Audio.Media.IS_DRM, "0");
                // Recordings from the CALL scene get the call artist string; every other scene
                // gets the general artist string.
                if (controller.getScene() == IRecord.RecordScene.CALL)
                {
                    cv.put(MediaStore.Audio.Media.ARTIST,
                            res.getString(R.string.audio_db_call_artist_name));
                }
                else
                {
                    cv.put(MediaStore.Audio.Media.ARTIST,
                            res.getString(R.string.audio_db_artist_name));
                }
                cv.put(MediaStore.Audio.Media.ALBUM,
                        res.getString(R.string.audio_db_album_name));

                ContentResolver resolver = getContext().getContentResolver();
                Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // ContentResolver.insert returns the new row's URI, or null when the provider does
                // not add the row.
                Uri result = resolver.insert(base, cv);
                LogUtil.log(TAG, "addToMediaDB result:" + result);
                if (result == null)
                {
                    // The insert failed, so ask the media scanner to scan the recording instead
                    // and let the file reach the library that way.
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    getContext().sendBroadcast(intent);

                    // 查询确认文件是否已经成功扫描到媒体库中。
                    Cursor tmpCursor = resolver.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null,
                            MediaStore.Audio.Media.DATA + "=?",
                            new String[] { file.getAbsolutePath() },
                            null);
                    // The scan broadcast is handled asynchronously, so this lookup may find no row
                    // yet; the id is only logged and does not affect the return value.
                    if (tmpCursor != null && tmpCursor.getCount() > 0)
                    {
                        tmpCursor.moveToFirst();
                        int _id = tmpCursor.getInt(tmpCursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                        LogUtil.log(TAG, "exit:" + base.toString() + ":" + _id);
                    }
                    closeCursor(tmpCursor);
                    LogUtil.log(TAG, "file.exists():" + file.exists());

                    // In this path the caller gets the collection URI rather than a row URI, and
                    // only the file's existence decides between that and null.
                    if (!file.exists())
                    {
                        ret = null;
                    }
                    else
                    {
                        ret = base;
                    }
                }
                else
                {
                    // The playlist is found by its localized name. After createPlaylist the id is
                    // looked up again instead of being read from the returned URI, so if creation
                    // fails, -1 reaches addToPlaylist.
                    if (getPlaylistId(res) == -1)
                    {
                        createPlaylist(res, resolver);
                    }
                    // The row id is the last segment of the inserted URI, e.g. .../audio/media/42
                    // gives 42; a non-numeric segment would throw NumberFormatException.
                    int audioId = Integer.valueOf(result.getLastPathSegment());
                    addToPlaylist(resolver, audioId, getPlaylistId(res));
                    // Album ids are merged only on the successful insert path, after the recording
                    // has joined the playlist.
                    checkUniqueRecorderAlbum();
                    ret = result;
                }
            }
        }
        return ret;
    }

    /**
     * 是否数据库中有同名音频文件
     */
    public boolean isNameUsed(String name)
    {
        // Any matching row makes the result true; a query failure is swallowed and reads as false.
        boolean ret = false;
        ContentResolver resolver = getContext().getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] cols = new String[] { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media._ID };

        // Only rows under a /Soundrecorder/ directory count. TITLE IS ? acts as equality for a
        // non-null name, and SQLite LIKE ignores ASCII case in the path pattern.
        String where = MediaStore.Audio.Media.DATA
                + " like '%/Soundrecorder/%' and "
                + MediaStore.Audio.Media.TITLE + " is ?";

        String order = MediaStore.Audio.Media.DATE_MODIFIED
                + " COLLATE LOCALIZED DESC ";
        Cursor cursor = null;
        try
        {
            // The chosen columns and sort order have no effect on the result, which depends only
            // on whether at least one row comes back.
            cursor = resolver.query(base, cols, where, new String[] { name }, order);
            while (cursor != null && cursor.moveToNext())
            {
                ret = true;
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            closeCursor(cursor);
        }

        return ret;
    }

    /**
     * 从录音库中加载所有的录音文件，但是只查询数据库，磁盘上不存在的文件不会被加载
     */
    public ArrayList<Audio> queryAudios()
    {
        // Rows are filtered by the same /Soundrecorder/ pattern and come back with the most
        // recently modified first. An exception during the read ends the loop, and the rows read
        // so far are returned.
        ArrayList<Audio> list = new ArrayList<Audio>();
        ContentResolver resolver = getContext().getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cols = new String[] { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media._ID };
        String where = MediaStore.Audio.Media.DATA
                + " like '%/Soundrecorder/%'";
        String order = MediaStore.Audio.Media.DATE_MODIFIED
                + " COLLATE LOCALIZED DESC ";
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(base, cols, where, null, order);
            while (cursor != null && cursor.moveToNext())
            {
                Audio audio = new Audio();
                audio.id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID));
                audio.title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                // MediaStore stores these times in seconds; multiplying by 1000L gives
                // milliseconds, so 5 becomes 5000.
                audio.createTime = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000L;
                audio.updateTime = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000L;
                audio.duration = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION));
                audio.path = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                // Rows whose file is no longer on disk are left out of the list but stay in the
                // database.
                if (FileUtil.fileExist(audio.path))
                {
                    list.add(audio);
                }
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            closeCursor(cursor);
        }

        return list;
    }

    /**
     * 删除音频文件，同时删除media数据库中的数据，以及物理磁盘上的文件.
     */
    public void deleteAudio(Audio audio)
    {
        // The row is deleted by id, and any failure there is ignored. The file is deleted
        // afterwards whatever happened to the row, and the result of File.delete is not checked.
        ContentResolver resolver = getContext().getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try
        {
            resolver.delete(base, MediaStore.Audio.Media._ID + "=?",
                    new String[] { String.valueOf(audio.id) });
        }
        catch (Exception e)
        {

        }
        new File(audio.path).delete();
    }

    /**
     * 按路径删除media数据库中的记录.没有返回值,不关心是否删除成功
     */
    public void deleteAudioByPath(String filePath) {
    	// DATA must equal the given path exactly; the file itself stays on disk.
    	ContentResolver resolver = getContext().getContentResolver();
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		try {
			resolver.delete(base, MediaStore.Audio.Media.DATA + "=?",new String[] { filePath });
		} catch (Exception e) {

		}
	}

    /**
     * 关闭cursor
     */
    private void closeCursor(Cursor cursor)
    {
        // Null-tolerant close used by every query in this class.
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * 查询录音播放列表的id,不存在时返回-1
     */
    private int getPlaylistId(Resources res)
    {
        // Queries the external volume and takes the first row carrying the playlist's localized
        // name; returns -1 when no row matches or the query yields no cursor.
        final Uri uri = MediaStore.Audio.Playlists
                .getContentUri("external");
        final String[] cols = new String[] { MediaStore.Audio.Playlists._ID };
        String[] selectionArgs = { res.getString(R.string.audio_db_playlist_name) };
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(uri, cols,
                MediaStore.Audio.Playlists.NAME + "=?", selectionArgs, null);
        int id = -1;
        if (cursor != null)
        {
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                id = cursor.getInt(0);
            }
        }
        closeCursor(cursor);
        if (id == -1)
        {
            LogUtil.log(TAG, "not in playlist");
        }
        else
        {
            LogUtil.log(TAG, "playlist id:" + id);
        }
        return id;
    }

    /**
     * 创建一个新的播放列表
     */
    private Uri createPlaylist(Resources res, ContentResolver resolver)
    {
        // The returned URI is only logged here; addToMediaDB does not use it.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.NAME,
                res.getString(R.string.audio_db_playlist_name));
        Uri uri = resolver.insert(
                MediaStore.Audio.Playlists.getContentUri("external"), cv);
        LogUtil.log("createPlaylist:" + uri);
        return uri;
    }

    /**
     * 将音频文件添加到播放列表中
     */
    private void addToPlaylist(ContentResolver resolver, int audioId,
            long playlistId)
    {
        LogUtil.log(TAG, "addToPlaylist:" + audioId + "--" + playlistId);
        // The play order is the playlist's current member count plus the audio id, so 3 members
        // and audio id 42 give 45. If the count query returns no cursor, nothing is inserted.
        String[] cols = new String[] { "count(*)" };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);
        Cursor cur = resolver.query(uri, cols, null, null, null);
        if (cur != null)
        {
            cur.moveToFirst();
            final int base = cur.getInt(0);
            cur.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                    Integer.valueOf(base + audioId));
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
            Uri result = resolver.insert(uri, values);
            LogUtil.log(TAG, "addToPlaylist result:" + result);
        }
    }

    /**
     * 保证有一个唯一的专辑id存在
     */
    private void checkUniqueRecorderAlbum()
    {
        ContentResolver resolver = getContext().getContentResolver();
        // Reads ALBUM_ID from every row whose path contains Soundrecorder. Work is done only when
        // there are at least two rows and their album ids differ.
        Cursor testcursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.ALBUM_ID },
                MediaStore.Audio.Media.DATA + " like ? ",
                new String[] { "%Soundrecorder%" }, null);
        if (testcursor != null && testcursor.getCount() > 1)
        {
            HashSet<Integer> ids = new HashSet<Integer>();
            while (testcursor.moveToNext())
            {
                ids.add(testcursor.getInt(testcursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
            }
            
            if (ids.size() > 1)
            {
            	// The set is copied into a list only so its last two elements can be reached by
            	// index; the size is at least 2 here.
            	ArrayList<Integer> album_ids = new ArrayList<Integer>();
            	Iterator<Integer> iterator = ids.iterator();
            	while(iterator.hasNext()){
            		album_ids.add(iterator.next());
            	}
            	
                // 多个指向本程序专辑的id时,统一更新为同一个id
                int album_id = Math.max(album_ids.get(album_ids.size()-1), album_ids.get(album_ids.size()-2));
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.ALBUM_ID, album_id);
                resolver.update(uri, values, MediaStore.Audio.Media.DATA
                        + " like ? ", new String[] { "%Soundrecorder%" });
            }
        }

        closeCursor(testcursor);
    }

    /**
     * 更新音频文件的标题,并按新标题重命名磁盘上的文件
     */
    public void updateAudio(Audio audio)
    {
        // TITLE and DISPLAY_NAME both take the new title; DATA is added only after the file has
        // been renamed.
        ContentResolver resolver = getContext().getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Audio.Media.TITLE, audio.title);
        contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, audio.title);

        File file = FileUtil.getFile(audio.path);
        String suffix = "." + FileUtil.getFileSuffix(audio.path);
        // A path with no parent directory is only logged; neither the file nor the row changes.
        if (file.getParentFile() == null)
        {
            LogUtil.stack(TAG, "file.getParentFile() is null");
        }
        else
        {
            // The new path keeps the directory and extension and puts in the title:
            // /sdcard/Soundrecorder/a.amr with title b becomes /sdcard/Soundrecorder/b.amr.
            String pFile = file.getParentFile().getPath() + "/";
            String newPath = pFile + audio.title + suffix;
            // A failed rename leaves the database row as it was, still on the file's old path.
            if (!file.renameTo(new File(newPath)))
            {
                return;
            }
            contentValues.put(MediaStore.Audio.Media.DATA, newPath);

            try
            {
                // An exception from this update is swallowed, and by this point the rename on disk
                // has already happened.
                resolver.update(base, contentValues,
                        MediaStore.Audio.Media._ID + "=?",
                        new String[] { String.valueOf(audio.id) });
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * 删除批量文件,同时删除media数据库中的数据，以及物理磁盘上的文件.
     */
    public void deleteBatch(List<Audio> list)
    {
        // Each audio goes through deleteAudio in list order, which removes its row and its file.
        if (!CollectionUtil.isEmpty(list))
        {
            for (Audio audio : list)
            {
                deleteAudio(audio);
            }
        }
    }

    // ///////////////////////// Config Setting
    // ///////////////////////////////////////////////

    public int getAudioMode()
    {
        // Returns 0 when nothing has been saved.
        return getSharedPref().getInt(KEY_AUDIO_MODE, 0);
    }

    public void saveAudioModel(int type)
    {
        // commit writes synchronously, and its boolean result is discarded.
        getEditor().putInt(KEY_AUDIO_MODE, type).commit();
    }

    public int getSysAudioMode()
    {
        return getSharedPref().getInt(KEY_SYS_AUDIO_MODE, 0);
    }

    public void saveSysAudioModel(int type)
    {
        getEditor().putInt(KEY_SYS_AUDIO_MODE, type).commit();
    }

}
