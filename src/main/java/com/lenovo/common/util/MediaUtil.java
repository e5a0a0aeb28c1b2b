/*
 * Wraps MediaPlayer and MediaRecorder for two tasks: reading a file's playback duration and
 * pausing a recording. LenovoSystemUtil.isMTK chooses between two reflective pause paths: a static
 * MediaTek helper class on MTK devices, or MediaRecorder's own pause method elsewhere.
 */
package com.lenovo.common.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.Method;

public class MediaUtil {

    /**
     * Returns milliseconds, or 0 when MediaPlayer.create cannot open the file. The temporary
     * player is released as soon as the duration is read.
     */
    public static int getMediaDuration(Context context, File file) {
        int duration = 0;
        MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
        if (mp == null) {
            duration = 0;  // create returns null when the file can't be played
        } else {
            duration = mp.getDuration();
            mp.release();
        }
        return duration;
    }

    /**
     * On non-MTK devices the answer depends only on whether MediaRecorder exposes a public pause()
     * method.
     */
    public static boolean canPauseRecord() {
        if (LenovoSystemUtil.isMTK()) {
            return true;
        } else {
            try {
                MediaRecorder.class.getMethod("pause");
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Returns false instead of throwing on any failure, including a pause the recorder rejects,
     * because invoke wraps that error and the catch takes every Exception.
     */
    public static boolean pauseRecord(MediaRecorder recorder) {
        if (LenovoSystemUtil.isMTK()) {
            try {
                Class<?> clazz = Class.forName("com.mediatek.media.MediaRecorderEx");
                Method m = clazz.getMethod("pause", MediaRecorder.class);
                m.invoke(null, recorder);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                Method pause = MediaRecorder.class.getMethod("pause");
                pause.invoke(recorder);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
