/*
 * Holds only a public static string named TAG.
 */
package com.welnodor.technology.utils;

public class NotifyUtil {

    public static String TAG = "NotifyUtil";
}
