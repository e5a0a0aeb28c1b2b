/*
 * Contract for reporting chipset platform and device form factor, which LenovoAdapterCommon
 * implements.
 */
package com.lenovo.recorder.common.adapter;

import com.lenovo.recorder.common.adapter.LenovoRoProperty.Device;
import com.lenovo.recorder.common.adapter.LenovoRoProperty.Platform;

public interface LenovoAdapterInterface {

    public Platform getPlatForm();

    public Device getDevice();

}
