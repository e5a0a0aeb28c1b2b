/*
 * Static helpers over java.io.File and Android storage: the root and state of the primary external
 * storage, existence and creation of paths, and splitting a file name at its last dot. The name
 * helpers work only on the final path segment, so dots in folder names are ignored.
 */
package com.lenovo.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Paths on the external storage and file-name helpers.
 */
public class FileUtil {
    /**
     * The external storage root, e.g. "/storage/emulated/0".
     */
    public static String getExternalSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * True only while the external storage is mounted read-write.
     */
    public static boolean isExternalSDCardWritable() {
        // Any other state, such as mounted read-only or unmounted, gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExist(String path) {
        return new File(path).exists();
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * The text after the name's last dot, without the dot: "/a/R1.aac" gives "aac", a name
     * without a dot gives "".
     */
    public static String getFileSuffix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz", and ".nomedia", whose dot is at index
        // 0, gives "nomedia".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The name without folder and suffix: "/a/R1.aac" gives "R1".
     */
    public static String getFileNameWithoutSuffix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Same split as getFileSuffix: "a.tar.gz" gives "a.tar" and ".nomedia" gives "".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * True if the folder exists or could be made, parents included.
     */
    public static boolean mkdirIfNotExist(String dir) {
        File file = new File(dir);
        // Checking isDirectory first makes an existing folder return true without calling mkdirs,
        // which returns false for a folder that already exists. A file in the way gives false.
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * True when the path lies on a removable volume (an SD card) rather than the built-in
     * storage. An empty path lies on no volume.
     */
    public static boolean isExternalSDcard(Context context, String path) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // getStorageVolume returns null for a path on no known volume, which counts as not
        // removable.
        StorageVolume volume = sm.getStorageVolume(new File(path));
        return volume != null && volume.isRemovable();
    }
}
