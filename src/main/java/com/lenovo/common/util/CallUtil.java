/*
 * Reports whether the phone is ringing or in a call by checking that the TelephonyManager call
 * state is anything other than idle.
 */
package com.lenovo.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CallUtil {
    public static boolean isIncall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
