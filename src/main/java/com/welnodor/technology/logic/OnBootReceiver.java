/*
 * When its broadcast arrives, logs the action and asks ServerManager to recover the service, but
 * only if ServerManager reports that start conditions hold.
 */
package com.welnodor.technology.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnodor.taflib.helpers.LogHelper;

public class OnBootReceiver extends BroadcastReceiver {

    public static String TAG = "OnBootReceiver";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        LogHelper.log(TAG, "onReceive : " + intent.getAction());
        // Any exception is logged and swallowed, so a failed recovery does not crash the receiver.
        try {

            // Safe Check here
            if (ServerManager.hasStartConditions()) {
                recoverService();
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void recoverService() {
        LogHelper.log(TAG, "recoverService");
        ServerManager.recover();
    }
}
