/*
 * A completion callback with empty bodies, so subclasses override only the onFinish variant they
 * need.
 */
package com.welnodor.taflib.interfaces;

public class CallbackListener {
    public void onFinish(boolean isSuccess) {}
    public void onFinish(boolean isSuccess, boolean isInterrupt, int sleepTime, Object param) {}
}
