package com.welnodor.taflib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stylistapp.killapps.appclosestopper.R;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * Milliseconds in one day, as a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Fractional days let a test sit just before a boundary, for example 10.9 against 11.
     */
    private static void installedDaysAgo(double days) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - (long) (days * DAY);
    }

    /** The dialog keeps its last prompt time in the "rateDialog" preferences. */
    private static void promptedDaysAgo(double days) {
        RuntimeEnvironment.getApplication().getSharedPreferences("rateDialog", Context.MODE_PRIVATE).edit()
                .putLong("prefPromptTime", System.currentTimeMillis() - (long) (days * DAY)).commit();
    }

    private static void rateWithStar(AppCompatActivity activity, int starId) {
        new RateDialog().show(activity.getSupportFragmentManager(), "rate");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(starId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstPromptWaitsTenDaysThenThirtyBetweenPromptsAtMostThree() {
        // 10.9 days after install is still too soon, and 11 days is enough.
        installedDaysAgo(10.9);
        assertFalse(new RateDialog().canBeShown());
        installedDaysAgo(11);
        assertTrue(new RateDialog().canBeShown());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (int prompt = 1; prompt <= 3; prompt++) {
            new RateDialog().show(activity.getSupportFragmentManager(), "rate" + prompt);
            shadowOf(Looper.getMainLooper()).idle();
            // Dismissing still counts as a prompt and records its time.
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(new RateDialog().canBeShown());
            // The same edge for the gap between prompts: 30.9 days is too soon, and 31 is enough.
            promptedDaysAgo(30.9);
            assertFalse(new RateDialog().canBeShown());
            promptedDaysAgo(31);
            // After the third prompt, no further prompt is allowed.
            assertEquals(prompt < 3, new RateDialog().canBeShown());
        }
    }

    @Test
    public void highStarsOpenTheStorePageAndLowStarsTheFeedbackMail() {
        installedDaysAgo(11);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // A high rating opens the store page and ends prompting for good.
        rateWithStar(activity, R.id.star4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(new RateDialog().canBeShown());

        // show is called directly, so this second dialog appears even though canBeShown is now
        // false.
        rateWithStar(activity, R.id.star2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The feedback mail is wrapped in a chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
