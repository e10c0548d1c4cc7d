/*
 * Gives a short 25 ms vibration; any failure, including a missing vibrator service, is logged and
 * swallowed.
 */
package com.welnodor.technology.utils;

import android.content.Context;
import android.os.Vibrator;

import com.welnodor.taflib.helpers.LogHelper;

public class FeedbackUtil {

    public static void vibrate(Context c) {
        try {
            Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(25);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
