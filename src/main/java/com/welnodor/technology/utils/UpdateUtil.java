package com.welnodor.technology.utils;

public class UpdateUtil {

    public static void runUpdates(int newVersionCode, int oldVersionCode) {
    }

}
