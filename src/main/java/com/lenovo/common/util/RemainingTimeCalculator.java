/*
 * Caches the external storage directory at reset and compares its free bytes with a fixed minimum
 * on each check.
 */
package com.lenovo.common.util;

import android.os.Environment;

import java.io.File;

/**
 * Watches the free space of the external storage that takes are recorded to.
 */
public class RemainingTimeCalculator {
    /**
     * The free space a new take needs, as RecordModel asks of a new file.
     */
    private static final long MIN_SPACE = 1024 * 1024;

    private File mStorage;

    /**
     * Begins a new take: the storage is looked up again.
     */
    public void reset() {
        mStorage = Environment.getExternalStorageDirectory();
    }

    /**
     * True while the storage has room for a take. reset must be called first.
     */
    public boolean diskSpaceAvailable() {
        // getFreeSpace gives the unallocated bytes of that storage. The check passes at or above
        // 1024 * 1024 bytes, which is 1 MiB.
        return mStorage.getFreeSpace() >= MIN_SPACE;
    }
}
