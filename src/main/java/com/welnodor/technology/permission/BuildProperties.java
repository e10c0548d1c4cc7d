package com.welnodor.technology.permission;

import com.welnodor.taflib.helpers.LogHelper;

/**
 * Reads system properties (the build.prop values) by key. android.os.SystemProperties is hidden,
 * so it is reached through reflection.
 */
public class BuildProperties {

    private BuildProperties() {
    }

    public static BuildProperties newInstance() {
        return new BuildProperties();
    }

    /**
     * Null when the property is unset or cannot be read.
     */
    public String getProperty(String key) {
        return getProperty(key, null);
    }

    /**
     * An unset property reads as an empty string from the system, and def is returned then.
     */
    public String getProperty(String key, String def) {
        try {
            // get is a static method, so invoke takes null as its receiver. Any reflection failure
            // is logged and ends in def.
            String value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            if (null != value && !value.isEmpty()) {
                return value;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return def;
    }
}
