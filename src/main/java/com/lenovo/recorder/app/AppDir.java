/*
 * Works out storage paths on the external SD card and creates them on demand. RootDir holds the
 * base paths, and Dir joins a root with a subdirectory name. Each path string is built once, when
 * its enum class is first used, so it keeps the SD card path returned at that moment.
 */
package com.lenovo.recorder.app;

import android.text.TextUtils;

import com.lenovo.common.util.FileUtil;

public class AppDir {
    private enum RootDir {
        /**
         * Evaluated once during enum initialization and never refreshed afterwards.
         */
        APP(FileUtil.getExternalSDCardPath() + "/" + AppConfig.APP_DIR),
        SDCARD(FileUtil.getExternalSDCardPath());

        private String rootDir;

        RootDir(String dir) {
            rootDir = dir;
        }

        private String getRootDir() {
            return rootDir;
        }
    }

    public enum Dir {
        APP_ROOT(RootDir.APP, ""),
        RECORD(RootDir.SDCARD, "Audio/Soundrecorder");

        private RootDir root;
        private String name;

        Dir(RootDir root, String name) {
            this.root = root;
            this.name = name;
        }

        private String getDir() {
            // An empty name means the root itself. For example, APP_ROOT gives "<sdcard>/lerecord"
            // and RECORD gives "<sdcard>/Audio/Soundrecorder".
            return TextUtils.isEmpty(name) ?
                    root.getRootDir() : (root.getRootDir() + "/" + name);
        }
    }

    private static AppDir appDir = new AppDir();

    private AppDir() {

    }

    /**
     * Tries every Dir even after one fails. It returns false if the card is not writable or if any
     * directory could not be made.
     */
    public boolean mkdirs() {
        boolean ret = true;
        if (FileUtil.isExternalSDCardWritable()) {
            for (Dir dir : Dir.values()) {
                if (!mkdirIfNotExist(dir)) {
                    ret = false;
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean mkdirIfNotExist(Dir dir) {
        return FileUtil.mkdirIfNotExist(dir.getDir());
    }

    public String getAbsoluteDir(Dir dir) {
        // The result of the creation attempt is ignored, so the path is returned even when the
        // directory could not be made.
        mkdirIfNotExist(dir);
        return dir.getDir();
    }

    public static AppDir getInstance() {
        return appDir;
    }
}
