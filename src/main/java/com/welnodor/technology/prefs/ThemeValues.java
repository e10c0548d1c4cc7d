/*
 * Fixed string values naming the app's light and dark theme choices.
 */
package com.welnodor.technology.prefs;

public interface ThemeValues {
    String LIGHT_1 = "light";
    String DARK_1 = "dark";
    String LIGHT_2 = "light2";
    String DARK_2 = "dark2";
}
