/*
 * String values for the smooth and recycling scroll modes and for constant or variable speed.
 */
package com.welnodor.technology.constants;

public interface ScrollValues {

    String SMOOTH = "smooth";
    String RECYCLING = "recycling";
    String SPEED_CONSTANT = "speedConstant";
    String SPEED_VARIABLE = "speedVariable";
}
