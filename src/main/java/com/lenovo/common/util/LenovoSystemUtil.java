/*
 * Probes device traits: the chipset platform from a system property, wired headset state, a
 * model-name prefix and the Android version. It also passes a recording flag to the audio
 * framework. The platform result is cached in sPlatform, so the reflective property lookup runs
 * only on the first isMTK call.
 */
package com.lenovo.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.lang.reflect.Method;

public class LenovoSystemUtil {
    private final static String TAG = "System";

    /**
     * Stays UNKNOWN until isMTK first runs; after that it is MTK or QUALCOMM and is never reset.
     */
    private static PLATFORM sPlatform = PLATFORM.UNKNOWN;

    public static final int SOURCE_TYPE_PHAETON = 82;

    public static final String BUILD_MODE_S5000 = "S5000";
    public static final String BUILD_MODE_K900 = "K900";
    public static final String BUILD_MODE_Koleos = "K51";
    public static final String BUILD_MODE_S860 = "S860";
    public static final String BUILD_MODE_X3 = "X3";

    /**
     * Reads ro.lenovo.platform through android.os.SystemProperties.get via reflection. Exactly
     * "mtk" means MTK; any other value, an empty result or any reflection exception is treated as
     * QUALCOMM. The UNKNOWN case breaks out of the switch to the final return false.
     */
    public static boolean isMTK() {
        try {
            switch (sPlatform) {
                case UNKNOWN:
                    String LENOVO_PLATFORM = "ro.lenovo.platform";
                    String PLATFORM_MTK = "mtk";
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    String platform = (String) (get.invoke(null, LENOVO_PLATFORM));
                    if (PLATFORM_MTK.equals(platform)) {
                        sPlatform = PLATFORM.MTK;
                        return true;
                    } else {
                        sPlatform = PLATFORM.QUALCOMM;
                        break;
                    }
                case MTK:
                    return true;
                case QUALCOMM:
                    return false;
            }
        } catch (Exception e) {
            sPlatform = PLATFORM.QUALCOMM;
            return false;
        }
        return false;
    }

    public static boolean isInCall() {
        return false;
    }

    /**
     * Calls AudioManager.setParameter(String, String) by reflection with "true" or "false". If the
     * method cannot be found or invoked, the error is logged and nothing else happens.
     */
    public static void setAudioManagerParams(Context context, boolean isStart) {
        final String RECORDING_PARAM = "LenovoRecording";
        String value = isStart ? "true" : "false";
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            Method method = AudioManager.class.getMethod("setParameter", String.class, String.class);
            method.invoke(audioManager, RECORDING_PARAM, value);
        } catch (Exception e) {
            LogUtil.error(TAG, "setAudioManagerParams", e);
        }
    }

    /**
     * Dolby support depends only on the model check in isBlade2.
     */
    public static boolean isSupportDolby() {
        boolean ret = isBlade2();
        return ret;
    }

    public static boolean isBlade2(){
        return Build.MODEL.startsWith("YOGA Tablet 2");
    }

    /**
     * True on API level 21 (Lollipop) or newer.
     */
    public static boolean isLvp(){
        return Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isHeadSetPlugin(Context context){
        AudioManager audioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    enum PLATFORM {
        UNKNOWN,
        MTK,
        QUALCOMM
    }
}
