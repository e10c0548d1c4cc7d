/*
 * Lets an implementer say whether a back press may go ahead.
 */
package com.welnodor.technology.utils;

public interface BackNavInterface {
    boolean allowBackPress();
}
