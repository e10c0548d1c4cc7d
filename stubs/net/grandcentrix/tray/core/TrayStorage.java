/*
 * Stand-in for net.grandcentrix.tray.core.TrayStorage (see TrayPreferences): only its storage
 * type is named by the callers. The stand-in keeps both types in the same store.
 */
package net.grandcentrix.tray.core;

public class TrayStorage {

    public enum Type {
        USER, DEVICE
    }
}
