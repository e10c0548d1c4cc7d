/*
 * Holds the two cache timeouts read from the settings reply, and each stays 0 unless set. toString
 * prints both values plus a providers section.
 */
package com.welnodor.Appin.server;

public class SettingsRessource {
    private int mAdsCacheTimeout = 0;
    private int mSettingsCacheTimeout = 0;

    public void setAdsCacheTimeout(int value) {
        mAdsCacheTimeout = value;
    }

    public int getAdsCacheTimeout() {
        return mAdsCacheTimeout;
    }

    public void setSettingsCacheTimeout(int value) {
        mSettingsCacheTimeout = value;
    }

    public int getSettingsCacheTimeout() {
        return mSettingsCacheTimeout;
    }

    @Override
    public String toString() {
        String str = "";
        str += "AdsCacheTimeout : " + mAdsCacheTimeout + "\n";
        str += "SettingsCacheTimeout : " + mSettingsCacheTimeout + "\n";

        // Only a heading and separators are printed here, because no provider data is stored.
        str += "EnabledProviders : \n";
        str += "======================" + "\n";
        str += "======================" + "\n";

        return str;
    }
}
