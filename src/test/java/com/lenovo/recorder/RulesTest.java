/*
 * Checks the rules the recording and list code rest on. The first is the record configuration
 * chosen from quality, platform property and device model. The others are where the app folders
 * lie and when they can be made, which error codes have text, and how a list title date is
 * formatted per locale. config resets the cached platform answer, overrides the property and
 * model, then asks RecordConfig, so each case starts afresh. describe flattens a config into one
 * string, so each case is checked by a single assertion.
 */
package com.lenovo.recorder;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Environment;

import com.lenovo.common.util.CalendarUtils;
import com.lenovo.common.util.LenovoSystemUtil;
import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.Error;
import com.lenovo.recorder.model.bean.RecordConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the recording and list jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** isMTK keeps its first answer; each call starts afresh (the last one leaves the default, not MTK). */
    private static RecordConfig config(String platform, String model, int quality) {
        // PLATFORM is a nested enum loaded through the class loader by its binary name. Its first
        // constant is written back to sPlatform, which resets the cached platform before the
        // property is overridden.
        Class<?> platforms = ReflectionHelpers.loadClass(RecordConfig.class.getClassLoader(),
                LenovoSystemUtil.class.getName() + "$PLATFORM");
        ReflectionHelpers.setStaticField(LenovoSystemUtil.class, "sPlatform",
                platforms.getEnumConstants()[0]);
        ShadowSystemProperties.override("ro.lenovo.platform", platform);
        ShadowBuild.setModel(model);
        // RecordConfig is asked only after both overrides, so it sees this case's platform and
        // model.
        return RecordConfig.getRecordConfig(quality);
    }

    private static String describe(RecordConfig c) {
        // Fields are joined in the order sample rate, bit rate, channels, suffix, format, encoder,
        // MIME type; the expected strings in the test follow that order.
        return c.sampleRate + " " + c.bitRate + " " + c.channel + " " + c.suffix + " " + c.format
                + " " + c.encoder + " " + c.mimeType;
    }

    @Test
    public void recordConfigFollowsQualityPlatformAndModel() {
        int gpp = MediaRecorder.OutputFormat.THREE_GPP;
        int aac = MediaRecorder.AudioEncoder.AAC;
        // At high quality the result depends on both platform and model: the same platform with a
        // different model string yields a different encoder and suffix.
        assertEquals("48000 128000 2 .aac " + gpp + " " + aac + " audio/aac",
                describe(config("mtk", "A7000", RecordConfig.QUALITY_HIGH)));
        assertEquals("48000 320000 2 .ogg " + gpp + " " + MediaRecorder.AudioEncoder.VORBIS + " audio/vorbis",
                describe(config("mtk", "Lenovo K51c78", RecordConfig.QUALITY_HIGH)));
        assertEquals("48000 156000 2 .aac " + gpp + " " + aac + " audio/aac",
                describe(config("qcom", "K51", RecordConfig.QUALITY_HIGH)));
        assertEquals("48000 320000 2 .wav 21 12 audio/wav",
                describe(config("qcom", "Lenovo X3a40", RecordConfig.QUALITY_HIGH)));
        // Middle quality gives the same mono 16000 Hz AAC string on both platforms, so one
        // expected value serves both.
        String medium = "16000 96000 1 .aac " + gpp + " " + aac + " audio/aac";
        assertEquals(medium, describe(config("mtk", "A7000", RecordConfig.QUALITY_MIDDLE)));
        assertEquals(medium, describe(config("qcom", "X3", RecordConfig.QUALITY_MIDDLE)));
    }

    @Test
    public void foldersLieOnExternalStorageAndNeedItWritable() {
        // Storage must be mounted for mkdirs to succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDir dirs = AppDir.getInstance();
        // AppDir keeps the storage path it first saw, and Robolectric gives each test its own
        // storage folder: the folder AppDir holds is told by its name.
        String app = dirs.getAbsoluteDir(AppDir.Dir.APP_ROOT);
        String root = new File(app).getParent();
        assertEquals(Environment.getExternalStorageDirectory().getName(), new File(root).getName());
        // Both folders hang off the same storage root: lerecord for the app and
        // Audio/Soundrecorder for the takes.
        assertEquals(root + "/lerecord", app);
        assertEquals(root + "/Audio/Soundrecorder", dirs.getAbsoluteDir(AppDir.Dir.RECORD));
        assertTrue(dirs.mkdirs());
        assertTrue(new File(root, "Audio/Soundrecorder").isDirectory());
        assertTrue(new File(root, "lerecord").isDirectory());

        // The folders already exist from the call above, yet mkdirs now reports false, so its
        // result follows the storage state and not only whether the folders exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(dirs.mkdirs());
    }

    @Test
    public void errorCodesHaveTheirTextAndOthersNone() {
        Application app = RuntimeEnvironment.getApplication();
        // Every code from SDCARD_ACCESS_ERROR through FILE_DELETE must map to some message; the
        // loop covers each int in that range.
        for (int code = Error.SDCARD_ACCESS_ERROR; code <= Error.FILE_DELETE; code++) {
            assertNotNull("code " + code, Error.getMessage(app, code));
        }
        assertEquals(app.getString(R.string.error_zero_audio), Error.getMessage(app, Error.ZERO_LENGTH_ERROR));
        assertEquals(app.getString(R.string.error_storage_is_full), Error.getMessage(app, Error.FULL_STORAGE_ERROR));
        // NO_ERROR, FILE_REMOVE and an unknown code such as 99 all give null, so callers must cope
        // with no message.
        assertNull(Error.getMessage(app, Error.NO_ERROR));
        assertNull(Error.getMessage(app, Error.FILE_REMOVE));
        assertNull(Error.getMessage(app, 99));
    }

    @Test
    public void theListDateIsMonthAndDayInTheLocaleOfTheResources() {
        Calendar c = Calendar.getInstance();
        // An evening hour and minute are set, and the title must still show only month and day.
        c.set(2015, Calendar.MARCH, 5, 22, 30);
        long time = c.getTimeInMillis();
        // setQualifiers switches the resource locale; in English the title is the short month name
        // followed by the day.
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("Mar 5", CalendarUtils.getTitleTime(RuntimeEnvironment.getApplication(), time));
        RuntimeEnvironment.setQualifiers("fr");
        Application app = RuntimeEnvironment.getApplication();
        // In French the title is not the platform's month name: it is built from the numbers
        // joined with the app's own month and day strings.
        assertEquals("3" + app.getString(R.string.record_lenovo_month) + "5" + app.getString(R.string.record_lenovo_day),
                CalendarUtils.getTitleTime(app, time));
    }
}
