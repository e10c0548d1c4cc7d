package com.welnodor.taflib.ruic.pref;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stylistapp.killapps.appclosestopper.R;

@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {

    /**
     * Builds the attributes a preference is inflated with, and the key decides where its colour is
     * stored.
     */
    private static AttributeSet attrs(String key) {
        return Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, key)
                .addAttribute(android.R.attr.title, "Accent")
                .build();
    }

    /** The caller's settings screens, each holding one colour row. */
    public static class Settings extends PreferenceFragment {
        ColorPreference mColor;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            // Each screen uses its own key so that the two rows do not share a stored value.
            mColor = new ColorPreference(getActivity(), attrs("accent"));
            screen.addPreference(mColor);
            setPreferenceScreen(screen);
        }
    }

    public static class SettingsCompat extends PreferenceFragmentCompat {
        ColorPreferenceCompat mColor;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            androidx.preference.PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
            mColor = new ColorPreferenceCompat(requireContext(), attrs("accentCompat"));
            screen.addPreference(mColor);
            setPreferenceScreen(screen);
        }
    }

    /**
     * Reads the swatch colour from the background of color_icon, which must be a ColorDrawable for
     * the cast.
     */
    private static int swatch(android.view.View root) {
        return ((ColorDrawable) root.findViewById(R.id.color_icon).getBackground()).getColor();
    }

    @Test
    public void rowsShowTheStoredColour() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Settings settings = new Settings();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is stored yet, so the swatch shows black.
        assertEquals(Color.BLACK, swatch(settings.getView()));
        // setColor both redraws the swatch and stores the value under the row's key.
        settings.mColor.setColor(Color.RED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, swatch(settings.getView()));
        assertEquals(Color.RED, settings.getPreferenceManager().getSharedPreferences().getInt("accent", 0));

        SettingsCompat compat = new SettingsCompat();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, compat).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The compat rows are searched within the list view the compat fragment provides.
        assertEquals(Color.BLACK, swatch(compat.getListView()));
        compat.mColor.setColor(Color.BLUE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, swatch(compat.getListView()));
        // The compat row keeps its own key, separate from the platform one.
        assertEquals(Color.BLUE, compat.getPreferenceManager().getSharedPreferences().getInt("accentCompat", 0));
    }
}
