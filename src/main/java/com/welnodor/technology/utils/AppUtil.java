/*
 * Hands out process-wide increasing int ids, starting at 1, under a class lock.
 */
package com.welnodor.technology.utils;

public class AppUtil {

    static int sIntId;

    public static int nextInt() {
        synchronized (AppUtil.class) {
            return ++sIntId;
        }
    }

}
