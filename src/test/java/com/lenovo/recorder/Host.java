/*
 * Prepares what the screens expect from the device: mounted external storage and the stub provider
 * answering for the media authority. It also creates an AudioService directly and registers its
 * binder for bindService on that component, so a screen that binds gets this same instance. idle
 * advances the main looper so delayed work runs.
 */
package com.lenovo.recorder;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.lenovo.recorder.app.AudioService;
import com.lenovo.recorder.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, as the system would do it: storage mounted, the media store there, and
 * AudioService created and handed to whoever binds it.
 */
public final class Host {
    private Host() {
    }

    public static AudioService start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        AudioService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class),
                service.onBind(new Intent(app, AudioService.class)));
        // Returned so tests can read its record and play controllers.
        return service;
    }

    /** Lets the main looper run what is due, and moves its clock on by millis. */
    public static void idle(long millis) {
        // With 0 it runs only the work that is already due.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
