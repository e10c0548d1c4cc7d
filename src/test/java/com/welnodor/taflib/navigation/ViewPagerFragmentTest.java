package com.welnodor.taflib.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welnodor.taflib.types.IndexedHashMap;
import com.welnodor.taflib.ui.custom.CustomFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerFragmentTest {

    /**
     * Pages are named by class in loadPages, so, as with any fragment, they must be public static
     * with a no-arg constructor.
     */
    public static class FirstPage extends CustomFragment {
        @Override
        public String getClassTag() {
            return "FirstPage";
        }
    }

    public static class SecondPage extends CustomFragment {
        @Override
        public String getClassTag() {
            return "SecondPage";
        }
    }

    /** The caller's pager, with its two pages. */
    public static class TwoPages extends ViewPagerFragment {
        @Override
        public void loadPages(IndexedHashMap<String, String> pages) {
            // Insertion order sets page order: First sits at index 0 and Second at 1.
            pages.put("First", FirstPage.class.getName());
            pages.put("Second", SecondPage.class.getName());
        }
    }

    /**
     * Returns the child fragment of the given type, or null if the pager has not created one.
     */
    private static CustomFragment page(Fragment pager, Class<?> type) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (CustomFragment) f;
        }
        return null;
    }

    @Test
    public void showsTheCallersPagesAndSwitches() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TwoPages pager = new TwoPages();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        List<Integer> selected = new ArrayList<>();
        ViewPagerFragment.PagerListener listener = selected::add;
        // Registered after the first page is already shown, so only the later switch to 1 is
        // expected.
        pager.addListener(listener);
        // Lets the pager create its pages before the view is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager view = pager.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getPageCount());
        assertEquals("Second", view.getAdapter().getPageTitle(1));
        assertTrue(page(pager, FirstPage.class).myIsVisible());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getCurrentItem());
        assertTrue(page(pager, SecondPage.class).myIsVisible());
        // Visibility follows the selected page, so the first page reports false once the second is
        // chosen.
        assertFalse(page(pager, FirstPage.class).myIsVisible());
        assertEquals(List.of(1), selected);
    }

    @Test
    public void aPageHandedItsActivityIsReady() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FirstPage page = new FirstPage();
        // The page is never added to a fragment manager; being handed the activity alone makes it
        // ready.
        page.setActivity(activity);
        assertTrue(page.isActivityReady());
    }
}
