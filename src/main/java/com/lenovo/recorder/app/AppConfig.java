/*
 * App-wide constants. The directory name and the log tag share one value, and DEBUG mirrors the
 * build flag. isTest and SUPPORT_CVAA are mutable static flags.
 */
package com.lenovo.recorder.app;

import com.lenovo.recorder.BuildConfig;

public class AppConfig {
    // 应用于LeRecorder的固有常量
    // 定义目录
    public static final String APP_DIR = "lerecord";
    // 定义TAG
    public static final String LOG_TAG = "lerecord";
    public static final boolean DEBUG = BuildConfig.DEBUG;

    // 定义是否测试版本
    public static boolean isTest = false;
    public static boolean SUPPORT_CVAA = false;
}
