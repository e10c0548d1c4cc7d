/*
 * A compile-time constant, so code that reads it has its false value inlined when compiled.
 */
package com.welnodor.taflib;

public interface TafGlobal {
    public static boolean IAB_TEST = false;
}
