/*
 * Carries no data; its type alone is the message.
 */
package com.welnodor.technology.events;

public class RestartAppEvent {
    public RestartAppEvent() {
        // Message Event
    }
}
