/*
 * Integer error codes shared across the app, with getMessage turning a code into a localized
 * string from resources. The record listener reports these codes as the attach value with
 * STATE_ERROR. Codes run from 0 to 12 with no gaps.
 */
package com.lenovo.recorder.app;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.recorder.R;

public class Error {
    /**
     * NO_ERROR has no case in getMessage, so its message is null.
     */
    public static final int NO_ERROR = 0;
    public static final int SDCARD_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;//电话录音
    public static final int NO_SPACE_ERROR = 4;//空间不足
    public static final int UNSUPPORTED_FORMAT_ERROR = 5;//安装包不支持
    public static final int SAVE_ERROR = 6;//入库失败
    public static final int ZERO_LENGTH_ERROR = 7;//0录音

    public static final int UNINSERT_SD_ERROR = 8;//SD拔出

    public static final int FULL_STORAGE_ERROR = 9;//存储空间不足

    public static final int MAX_LENGTH_ERROR = 10;//录音最大限制

    public static final int FILE_DELETE = 11; //删除

    /**
     * FILE_REMOVE has no case in getMessage, so it yields null.
     */
    public static final int FILE_REMOVE = 12;

    /**
     * Returns null for NO_ERROR, FILE_REMOVE and any code outside 0 to 12, so callers must handle
     * a null message. For example, getMessage(context, 8) returns the error_insert_sd_card string.
     */
    public static String getMessage(Context context, int error) {
        Resources res = context.getResources();
        String msg = null;
        switch (error) {
            case SDCARD_ACCESS_ERROR:
                msg = res.getString(R.string.error_sdcard_access);
                break;
            case INTERNAL_ERROR:
                msg = res.getString(R.string.error_internal);
                break;
            case IN_CALL_RECORD_ERROR://电话录音
                msg = res.getString(R.string.error_busy_in_call);
                break;
            case NO_SPACE_ERROR:
                msg = res.getString(R.string.error_no_space);
                break;
            case UNSUPPORTED_FORMAT_ERROR://安装包不支持
                msg = res.getString(R.string.error_app_unsupported);
                break;
            case SAVE_ERROR://入库失败
                msg = res.getString(R.string.error_mediadb_new_record);
                break;
            case ZERO_LENGTH_ERROR://0录音
                msg = res.getString(R.string.error_zero_audio);
                break;

            case UNINSERT_SD_ERROR:
                msg = res.getString(R.string.error_insert_sd_card);
                break;

            // Separate from NO_SPACE_ERROR, with its own code (9) and its own string resource.
            case FULL_STORAGE_ERROR:
                msg = res.getString(R.string.error_storage_is_full);
                break;

            case MAX_LENGTH_ERROR:
                msg = res.getString(R.string.error_max_length);
                break;
            case FILE_DELETE:
                msg = res.getString(R.string.error_file_delete);
                break;

        }
        return msg;
    }
}
