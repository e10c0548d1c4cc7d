/*
 * Default values for the scroll speeds, inverted direction, server autostart and widget settings.
 */
package com.welnodor.technology.constants;

public interface DefaultPrefs {

    int SCROLL_ACCELERATION = 27;
    int SCROLL_DECELERATION = 70;
    int VERTICAL_SCROLLING_SPEED = 75;
    int HORIZONTAL_SCROLLING_SPEED = 40;
    boolean INVERT_DIRECTION = false;
    boolean SCROLL_ACCELERATION_BY_VOLUME_BUTTONS = false;
    boolean AUTOSTART_SERVER_ON_APP_OPENING = false;
    int WIDGET_TRANSPARENCY = 90;
    boolean ONE_SHAKE_WIDGET = false;
}
