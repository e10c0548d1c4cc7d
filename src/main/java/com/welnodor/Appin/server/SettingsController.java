/*
 * Fetches the settings resource with a GET and turns the JSON reply into a SettingsRessource for
 * the caller's callback. getSettings relies on HttpClient for transport and on parseSettings to
 * map keys to fields. A body that is not a JSON object, or a timeout value that is not an int, is
 * reported as onResult(false, null).
 */
package com.welnodor.Appin.server;

import android.content.Context;

import com.welnodor.taflib.helpers.LogHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsController extends ResourceController{
    public static String TAG = "SettingsController";
    static String RESOURCE_URL = "/settings";

    public SettingsController(Context context, HttpClient httpClient) {
        super(context, httpClient);
    }

    public void getSettings(final HttpClient.RequestCallback<SettingsRessource> requestCallback) {
        LogHelper.log(TAG, "getSettings ");

        httpClient().runGetRequest(RESOURCE_URL, new HttpClient.RequestCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                if (!success) {
                    if(requestCallback != null){
                        requestCallback.onResult(false, null);
                        return;
                    }
                }

                LogHelper.log(TAG, "getSettings response " + result);
                SettingsRessource resource = null;
                try {
                    // The JSONObject constructor throws JSONException on a body that is not a JSON
                    // object, and the catch below reports that as failure.
                    resource = parseSettings(new JSONObject(result));

                    if(requestCallback != null){
                        requestCallback.onResult(true, resource);
                    }
                }
                catch (Exception e) {
                    LogHelper.logx(e);

                    if(requestCallback != null){
                        requestCallback.onResult(false, null);
                    }
                }
            }
        });
    }

    interface JsonKey {
        String adsCacheTimeout = "adsCacheTimeout";
        String settingsCacheTimeout = "settingsCacheTimeout";
        String enabledProviders = "enabledProviders";
        String providerKey = "key";
        String providerPriority = "priority";
    }

    /**
     * Walks the reply's own keys, so unknown keys are ignored and missing ones leave the 0
     * defaults. For example, {"adsCacheTimeout":30,"x":1} yields ads 30 and settings 0. getInt
     * throws JSONException for a value it cannot read as an int.
     */
    private SettingsRessource parseSettings(JSONObject jsonObject) throws JSONException {
        SettingsRessource settingsRessource = new SettingsRessource();
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
            String key = iter.next();

            if (key.equals(JsonKey.adsCacheTimeout)) {
                settingsRessource.setAdsCacheTimeout(jsonObject.getInt(key));
            }
            else if (key.equals(JsonKey.settingsCacheTimeout)) {
                settingsRessource.setSettingsCacheTimeout(jsonObject.getInt(key));
            }
            else if (key.equals(JsonKey.enabledProviders)) {
                // enabledProviders is not parsed
            }
        }
        return settingsRessource;
    }
}
