/*
 * Opens SoundRecorder on a 1200 by 1920 dp mdpi display, once with the system property
 * ro.lenovo.device overridden to "tablet" and once without it. Each run checks the window
 * attributes and the requested orientation the screen sets.
 */
package com.lenovo.recorder;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A tablet (ro.lenovo.device) gets the dimmed window, a phone portrait. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1920dp-mdpi")
public class DeviceTest {

    private static SoundRecorder open() {
        Host.start();
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        Host.idle(0);
        return screen;
    }

    @Test
    public void aTabletGetsTheDimmedWindowSizedFromTheDisplay() {
        ShadowSystemProperties.override("ro.lenovo.device", "tablet");
        SoundRecorder screen = open();
        WindowManager.LayoutParams p = screen.getWindow().getAttributes();
        // At mdpi a dp is one pixel; 1032 is 0.86 of the 1200 width and 1344 is 0.7 of the 1920
        // height.
        assertEquals(1032, p.width);
        assertEquals(1344, p.height);
        assertEquals(0.5f, p.dimAmount, 0f);
        assertTrue((p.flags & WindowManager.LayoutParams.FLAG_BLUR_BEHIND) != 0);
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    @Test
    public void aPhoneIsHeldInPortrait() {
        // No override is set here, so the screen takes the phone path: portrait and a full-width
        // window.
        SoundRecorder screen = open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, screen.getWindow().getAttributes().width);
    }
}
