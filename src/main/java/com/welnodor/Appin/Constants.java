package com.welnodor.Appin;

public interface Constants {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
     */
    long millisInDay = 1000*60*60*24;

    interface Limits {
        int requestedApprovals = 100;
        int requestedAdsPerProvider = 10;
        int newAds = 100;
        /**
         * Seven days, 604,800,000 milliseconds.
         */
        long settingsCacheTimeout = millisInDay*7;
    }
}
