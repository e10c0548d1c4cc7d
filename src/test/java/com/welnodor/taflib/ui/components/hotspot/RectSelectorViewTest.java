package com.welnodor.taflib.ui.components.hotspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks moving and resizing by touch through the whole window, as a user's finger would.
 */
@RunWith(RobolectricTestRunner.class)
public class RectSelectorViewTest {

    RelativeLayout parent;
    RectSelectorView selector;
    View root;
    int ox;
    int oy;

    /**
     * Dispatches to the decor view, so x and y are window coordinates and callers add the parent's
     * offset. The event is recycled after use, and the looper is idled so posted layout has run
     * before positions are read.
     */
    private static void touch(View root, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 100 px square at (50, 50) in a parent set off from the window's origin, as below a toolbar. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // The 30 px and 100 px padding set the parent off from the window's origin. A selector
        // that mixed window and parent coordinates would land that far off.
        frame.setPadding(30, 100, 0, 0);
        parent = new RelativeLayout(activity);
        frame.addView(parent);
        activity.setContentView(frame);
        selector = new RectSelectorView(activity);
        parent.addView(selector, new RelativeLayout.LayoutParams(100, 100));
        // Layout runs first, so the views have their sizes before the position is set and read.
        shadowOf(Looper.getMainLooper()).idle();
        selector.setPosition(50, 50);
        root = activity.getWindow().getDecorView();
        int[] origin = new int[2];
        // Every touch below adds this offset to positions given in the parent's coordinates.
        parent.getLocationInWindow(origin);
        ox = origin[0];
        oy = origin[1];
    }

    @Test
    public void rectIsMovedAndResizedWithinItsBoundsAndMinimum() {
        // Moved by its middle, keeping the grip point under the finger.
        touch(root, MotionEvent.ACTION_DOWN, ox + 100, oy + 100);
        // The grab at (100, 100) is the rect's middle, 50 px into it. Moving by (30, 40) puts its
        // corner at 50 + 30 = 80 and 50 + 40 = 90.
        touch(root, MotionEvent.ACTION_MOVE, ox + 130, oy + 140);
        assertEquals(80, (int) selector.getX());
        assertEquals(90, (int) selector.getY());
        // Not past the parent's edges.
        touch(root, MotionEvent.ACTION_MOVE, ox + 5000, oy - 5000);
        // Clamped so the 100 px wide rect ends at the parent's right edge.
        assertEquals(parent.getWidth() - 100, (int) selector.getX());
        assertEquals(0, (int) selector.getY());
        touch(root, MotionEvent.ACTION_UP, ox + 5000, oy - 5000);

        // Resized by its bottom handle, and not below the minimum side.
        selector.setPosition(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // With the rect at (0, 0), the point (50, 95) is 5 px above its bottom edge, on the bottom
        // handle. Moving down by 40 gives a height of 100 + 40 = 140.
        touch(root, MotionEvent.ACTION_DOWN, ox + 50, oy + 95);
        touch(root, MotionEvent.ACTION_MOVE, ox + 50, oy + 135);
        assertEquals(140, selector.getHeight());
        touch(root, MotionEvent.ACTION_MOVE, ox + 50, oy - 200);
        // A drag far above the top stops at the minimum side of 50, and the width is untouched.
        assertEquals(50, selector.getHeight());
        assertEquals(100, selector.getWidth());
        touch(root, MotionEvent.ACTION_UP, ox + 50, oy - 200);
    }

    @Test
    public void leftAndTopHandlesKeepTheFarEdges() {
        // Its left handle pulled 20 px left, then its top handle 20 px up.
        touch(root, MotionEvent.ACTION_DOWN, ox + 55, oy + 100);
        touch(root, MotionEvent.ACTION_MOVE, ox + 35, oy + 100);
        touch(root, MotionEvent.ACTION_UP, ox + 35, oy + 100);
        assertEquals(30, (int) selector.getX());
        assertEquals(120, selector.getWidth());
        // The point (90, 55) is 5 px inside the top edge at 50. Moving it up by 20 gives y = 30
        // and height 120, so the bottom stays at 150.
        touch(root, MotionEvent.ACTION_DOWN, ox + 90, oy + 55);
        touch(root, MotionEvent.ACTION_MOVE, ox + 90, oy + 35);
        touch(root, MotionEvent.ACTION_UP, ox + 90, oy + 35);
        assertEquals(30, (int) selector.getY());
        assertEquals(120, selector.getHeight());
    }
}
