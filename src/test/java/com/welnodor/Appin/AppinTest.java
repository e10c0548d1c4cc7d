package com.welnodor.Appin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnodor.Appin.server.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppinTest {

    @Test
    public void sessionTransitions() {
        UserSession session = new UserSession();
        // A fresh session is anonymous and inactive.
        assertTrue(session.isAnonymousType());
        assertFalse(session.isActive());

        session.onConnect("user", "pw");
        assertTrue(session.isUsernamePasswordType());
        assertTrue(session.isActive());
        // onConnect makes the session active before any connection. Connected waits for
        // onConnected.
        assertFalse(session.isConnected());

        session.onConnected();
        assertTrue(session.isConnected());

        // A disconnect keeps the session active with its credentials.
        session.onDisconnected();
        assertFalse(session.isConnected());
        assertTrue(session.isActive());
        assertEquals("user", session.getUsername());

        // A failed connect drops the credentials, back to anonymous with an empty username.
        session.onConnectedFailed();
        assertFalse(session.isActive());
        assertTrue(session.isAnonymousType());
        assertEquals("", session.getUsername());
    }

    @Test
    public void md5OfKnownString() {
        // md5 gives 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", TafadUtil.md5("abc"));
    }
}
