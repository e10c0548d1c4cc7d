/*
 * Validates non-blank strings against the android.util.Patterns phone and email patterns.
 */
package com.welnodor.technology.utils;

import android.util.Patterns;

public class DataValidator {

    /**
     * Null, empty and whitespace-only input all count as unset, e.g. "  " trims to empty, and the
     * validators then return false.
     */
    public static boolean isSet(String text) {
        return (text != null && !text.trim().isEmpty());
    }

    public static boolean isValidMobile(String mobile) {
        if (isSet(mobile)) {
            return Patterns.PHONE.matcher(mobile).matches();
        }
        return false;
    }

    public static boolean isValidMail(String mail) {
        if (isSet(mail)) {
            return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
        }
        return false;
    }
}
