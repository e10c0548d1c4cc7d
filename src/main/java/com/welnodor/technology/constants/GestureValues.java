/*
 * String values that name the automatic and manual gesture modes.
 */
package com.welnodor.technology.constants;

public interface GestureValues {

    String AUTOMATIC_MODE = "automaticMode";
    String MANUAL_MODE = "manualMode";
}
