package com.lenovo.recorder;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
