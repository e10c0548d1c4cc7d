/*
 * 1000L makes the whole product long arithmetic, giving 220,752,000,000 without int overflow.
 */
package com.welnodor.Appin.settings;

public interface DefaultPrefs {
    long KEY_SETTINGS_CACHE_TIMEOUT = 0;
    long KEY_ADS_CACHE_TIMEOUT  = 1000L * 60 * 60 * 24 * 365 * 7;
}
