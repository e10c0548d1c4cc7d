/*
 * A task callback with empty bodies for completion and progress, so subclasses override only what
 * they use.
 */
package com.welnodor.taflib.interfaces;

public class IAsyncTask {
    public void onTaskCompleted() {}
    public void onProgress(int progress, Object param) {}
}
