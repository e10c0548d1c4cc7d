/*
 * Reports whether an activity has already saved its state.
 */
package com.welnodor.taflib.interfaces;

public interface ICustomActivity {
    boolean isStateSaved();
}
