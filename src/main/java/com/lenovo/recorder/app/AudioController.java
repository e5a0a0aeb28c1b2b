/*
 * Static front for the record, play and service objects, which come from their creators. init
 * builds all three for a context. destroy closes all three before destroying any of them.
 */
package com.lenovo.recorder.app;

import android.content.Context;

public class AudioController {
    public static void init(Context context) {
        getRecord(context);
        getPlay(context);
        getService(context);
    }

    public static void destroy() {
        PlayCreator.close();
        RecordCreator.close();
        ServiceCreator.close();

        PlayCreator.destroy();
        RecordCreator.destroy();
        ServiceCreator.destroy();
    }

    public static IRecord getRecord(Context context) {
        return RecordCreator.getRecord(context);
    }

    public static IPlay getPlay(Context context) {
        return PlayCreator.getPlay(context);
    }

    public static IService getService(Context context) {
        return ServiceCreator.getService(context);
    }
}
