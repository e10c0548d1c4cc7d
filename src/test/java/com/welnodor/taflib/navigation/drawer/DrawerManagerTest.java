package com.welnodor.taflib.navigation.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerManagerTest {

    /**
     * Public static with no-arg constructor so the fragment manager can recreate it.
     */
    public static class PageFragment extends Fragment {
    }

    /**
     * The caller's activity: a drawer layout with content_frame and a drawer holding drawerList.
     * Its views are built in code, so the application context it hands out resolves those two
     * names to their ids.
     */
    public static class DrawerActivity extends AppCompatActivity {
        /**
         * Ids are generated, not taken from layout XML, because the views are built in code.
         */
        static final int DRAWER = View.generateViewId();
        static final int CONTAINER = View.generateViewId();
        static final int LIST = View.generateViewId();
        static final int CONTENT = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompatActivity needs an AppCompat theme, and it has to be set before
            // super.onCreate.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            DrawerLayout drawer = new DrawerLayout(this);
            drawer.setId(DRAWER);
            FrameLayout content = new FrameLayout(this);
            content.setId(CONTENT);
            // Content goes in first without gravity; DrawerLayout treats the child with START
            // gravity as the drawer.
            drawer.addView(content, new DrawerLayout.LayoutParams(-1, -1));
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            ListView list = new ListView(this);
            list.setId(LIST);
            container.addView(list);
            // 200 px wide drawer pane on the start side, holding the list.
            drawer.addView(container, new DrawerLayout.LayoutParams(200, -1, Gravity.START));
            setContentView(drawer);
        }

        @Override
        public Context getApplicationContext() {
            Context app = super.getApplicationContext();
            Resources base = app.getResources();
            // Same assets, metrics and configuration as the real resources; only getIdentifier is
            // changed.
            Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String defType, String defPackage) {
                    // Any other name gives 0, the value getIdentifier returns when nothing is
                    // found.
                    return name.equals("drawerList") ? LIST : name.equals("content_frame") ? CONTENT : 0;
                }
            };
            return new ContextWrapper(app) {
                @Override
                public Resources getResources() {
                    return res;
                }
            };
        }
    }

    @Test
    public void entriesAndSectionsAreListedAndTheChosenEntryLoadsItsFragment() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // The drawer pane and the layout are passed by id, while the list and content frame are
        // found by name.
        DrawerManager drawer = new DrawerManager(activity, DrawerActivity.CONTAINER, DrawerActivity.DRAWER);
        drawer.setEntryItemLayout(android.R.layout.simple_list_item_1);
        drawer.setSectionItemLayout(android.R.layout.simple_list_item_checked);
        drawer.addEntryItem("Home", 0);
        drawer.addSectionItem("More");
        drawer.addEntryItem("Settings", 0);
        // Indexed by list position, so the section at 1 has no fragment.
        Fragment[] pages = {new PageFragment(), null, new PageFragment()};
        drawer.setFragmentProvider(position -> pages[position]);
        drawer.setup();
        // Drains the main looper so the adapter is attached before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(DrawerActivity.LIST);
        DrawerAdapter adapter = (DrawerAdapter) list.getAdapter();
        // Colours set here take effect when the click below redraws the rows.
        adapter.setNormalColor(Color.GRAY);
        adapter.setSelectedColor(Color.RED);
        assertEquals(3, adapter.getCount());
        assertEquals("Home", ((TextView) adapter.getView(0, null, list)).getText().toString());
        assertEquals("More", ((TextView) adapter.getView(1, null, list)).getText().toString());
        // The section row cannot be clicked, the entries can.
        assertFalse(adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(2));

        // Position 2 is Settings, after Home and the More section.
        list.performItemClick(list.getChildAt(2), 2, adapter.getItemId(2));
        shadowOf(Looper.getMainLooper()).idle();

        // The chosen fragment is placed in content_frame, which the activity resolves to CONTENT.
        assertEquals(pages[2], activity.getSupportFragmentManager().findFragmentById(DrawerActivity.CONTENT));
        assertEquals(2, drawer.getSelectedItem());
        // Sections take their own layout, and only the chosen entry its colour.
        assertFalse(list.getChildAt(0) instanceof CheckedTextView);
        assertTrue(list.getChildAt(1) instanceof CheckedTextView);
        assertEquals(Color.GRAY, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) list.getChildAt(2)).getCurrentTextColor());
    }
}
