package com.welnodor.taflib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.welnodor.taflib.Gtaf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    @Test
    public void capturesLogLinesAndMailsThemAsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Gtaf.init(app);
        LogReporter reporter = new LogReporter(app);
        LogHelper.setLogCallback(reporter.getLogCallback());
        LogHelper.log("Tag", "hello");
        // Cleared at once so that later logging in the same process does not reach this reporter.
        LogHelper.setLogCallback(null);
        // Only the tail is matched, because the text before " > " is not pinned here.
        assertTrue(reporter.getLog().endsWith(" > Tag : hello\n"));

        reporter.sendEmail();

        // sendEmail starts a chooser, and the actual send intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log goes out as a file in the external cache dir, shared through the app's
        // ".fileProvider" authority.
        assertEquals(app.getPackageName() + ".fileProvider", log.getAuthority());
        File file = new File(app.getExternalCacheDir(), log.getLastPathSegment());
        assertTrue(Files.readString(file.toPath()).endsWith(" > Tag : hello\n"));
        // Sending also empties the captured log.
        assertEquals("", reporter.getLog());
    }
}
