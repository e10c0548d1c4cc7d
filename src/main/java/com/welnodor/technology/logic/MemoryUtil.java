/*
 * Reports memory figures in whole megabytes or in bytes. Device totals come from
 * ActivityManager.MemoryInfo and the app's heap limit from Runtime. Each method takes a fresh
 * snapshot, so methods that combine figures may mix readings taken moments apart.
 */
package com.welnodor.technology.logic;

import android.app.ActivityManager;
import android.content.Context;

import com.welnodor.technology.App;

public class MemoryUtil {
    /**
     * Bytes per megabyte, 1,048,576. Dividing by it truncates, so 3,000,000,000 bytes gives 2861.
     */
    public static int MB_2_BYTES = 1024 * 1024;

    public static int getMaxAllowMemory() {
        // maxMemory is the heap ceiling for this process, not device memory; the long quotient is
        // cast to int.
        return (int) (Runtime.getRuntime().maxMemory() / MB_2_BYTES);
    }

    public static long getTotalMemory() {
        Context context = App.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.totalMem / MB_2_BYTES;
    }

    public static long getAvailableMemory() {

        Context context = App.getContext();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.availMem / MB_2_BYTES;
    }

    public static long getUsedMemory() {
        // Both operands are already truncated to megabytes, so the result can differ by one from
        // converting the byte difference.
        return getTotalMemory() - getAvailableMemory();
    }

    public static long getTotalMemoryInBytes() {
        Context context = App.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    public static long getUsedMemoryInBytes() {
        Context context = App.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.totalMem - memInfo.availMem;
    }

    public static int getUsedMemoryPercent() {
        // Float division keeps the fraction until the final cast: 1234 used of 3800 total gives
        // 32.47, truncated to 32. A zero total yields NaN, which casts to 0.
        return (int) (((float) getUsedMemory() / (float) getTotalMemory()) * 100.f);
    }

    public static long getAvailableMemoryInBytes() {
        Context context = App.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }
}
