/*
 * Reports a call as active when the telephony call state is anything other than idle, which means
 * ringing as well as off-hook.
 */
package com.welnodor.taflib.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {
    public static String TAG = "PhoneHelper";

    /** @return if mobile phone have active call */
    public static boolean isCallActive(Context pContext) {
        TelephonyManager manager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        return (manager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
    }

}
