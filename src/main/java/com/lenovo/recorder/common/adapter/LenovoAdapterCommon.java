/*
 * Reads the device form factor and chipset platform from system properties through
 * LenovoSystemReflect.get and maps the raw strings onto the LenovoRoProperty enums. Callers reach
 * it through one lazily created shared instance.
 */
package com.lenovo.recorder.common.adapter;

import com.lenovo.recorder.common.adapter.LenovoRoProperty.Device;
import com.lenovo.recorder.common.adapter.LenovoRoProperty.Platform;

public class LenovoAdapterCommon implements LenovoAdapterInterface {

    private static final String TAG = "LenovoAdapterCommon";

    private static LenovoAdapterCommon mInstance = null;

    public static final int SIM1 = 0;

    public static final int SIM2 = 1;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LenovoAdapterCommon getInstance() {
        if (mInstance == null) {
            mInstance = new LenovoAdapterCommon();
        }
        return mInstance;
    }

    @Override
    public Device getDevice() {
        Device result = Device.PHONE;
        // Passing "phone" as the default makes a missing property resolve to PHONE, and so does
        // any other unrecognised value, such as "watch".
        String resultStr = LenovoSystemReflect.get(LenovoRoProperty.PROPERTY_DEVICE, "phone");
        if (resultStr != null) {
            if (resultStr.equals("phone")) {
                result = Device.PHONE;
            } else if (resultStr.equals("tablet")) {
                result = Device.TABLET;
            }
        }
        return result;
    }

    @Override
    public Platform getPlatForm() {
        Platform result = Platform.MTK;
        // A missing property defaults to "mtk", and an unrecognised string such as "arm" also
        // leaves the result at MTK.
        String resultStr = LenovoSystemReflect.get(LenovoRoProperty.PROPERTY_PLATFORM, "mtk");
        if (resultStr != null) {
            if (resultStr.equals("qualcomm")) {
                result = Platform.QUALCOMM;
            } else if (resultStr.equals("intel")) {
                result = Platform.INTEL;
            } else if (resultStr.equals("mtk")) {
                result = Platform.MTK;
            }
        }
        return result;
    }

    public enum VersionProperty {
        DEV, ST,
    }

}
