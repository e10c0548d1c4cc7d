package com.welnodor.technology.tasker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnodor.technology.tasker.bundle.PluginBundleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stylistapp.killapps.appclosestopper.R;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void returnsBundleAndBlurbForEachChoice() {
        // Each call builds a new activity, so one choice cannot carry over into the next.
        assertResult(R.id.radio_hibernate, PluginBundleManager.ACTION_HIBERNATE, "Hibernate");
        assertResult(R.id.radio_hibernateAndSleep, PluginBundleManager.ACTION_HIBERNATE_AND_SLEEP, "Hibernate and sleep");
    }

    // Started as the host starts it (no saved bundle), the radio button chosen, then left.
    private static void assertResult(int radioId, int action, String blurb) {
        Intent host = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING");
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, host).setup().get();
        activity.findViewById(radioId).performClick();
        // The result is read only after finish(), by which point the activity is expected to have
        // set it.
        activity.finish();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bundle bundle = shadow.getResultIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        // The saved bundle must pass PluginBundleManager's check and carry the chosen action.
        assertTrue(PluginBundleManager.isBundleValid(bundle));
        assertEquals(action, bundle.getInt("com.welnodor.technology.extra.INT_ACTION"));
        // Blurbs are compared as literal text, so changing their wording breaks this test.
        assertEquals(blurb, shadow.getResultIntent().getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
    }
}
