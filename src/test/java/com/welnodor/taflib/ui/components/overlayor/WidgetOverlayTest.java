package com.welnodor.taflib.ui.components.overlayor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welnodor.taflib.helpers.ViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Drives an overlay through the window manager with touches given in screen coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetOverlayTest {

    /** The caller's widget: a 100x60 drag handle in a frame. */
    static class Widget extends WidgetViewBase {
        final FrameLayout mView;
        final View mHandle;

        /**
         * The handle is the widget's only drag handle, and it sits at the frame's top-left corner.
         */
        Widget(Context context, WidgetOverlayBase overlay) {
            super(context, overlay);
            mView = new FrameLayout(context);
            mHandle = new View(context);
            mView.addView(mHandle, new FrameLayout.LayoutParams(100, 60));
        }

        @Override
        public ViewGroup getView() {
            return mView;
        }

        @Override
        public List<View> getDragHandles() {
            return Collections.singletonList(mHandle);
        }
    }

    /** The caller's overlay: shows the widget at (10, 10), pins it to the left, hides it on removal. */
    static class Overlay extends WidgetOverlayBase {
        final Widget mWidget;
        final View mLeftPin;
        /**
         * Hides the overlay when the widget is dropped on the remove target. The test expects no
         * windows left after that.
         */
        final Overlayor.OverlayorListener mListener = new Overlayor.OverlayorListener() {
            @Override
            public void onRemove() {
                hide();
            }
        };

        Overlay(Context context) {
            super(context);
            mWidget = new Widget(context, this);
            mLeftPin = new View(context);
            // Gives the pin view a size of its own, since it has no content.
            mLeftPin.setMinimumWidth(20);
            mLeftPin.setMinimumHeight(40);
            mOverlayor.setLeftPinnedView(mLeftPin);
            mOverlayor.enableLeftPinning(true);
            mOverlayor.enableRemoveOverlay(true);
            mOverlayor.addListener(mListener);
        }

        @Override
        public void show() {
            // The content is set first, then the window is shown at (10, 10), and only then are
            // the widget's handles set up and its listeners told.
            mOverlayor.setContentView(mWidget.getView());
            mOverlayor.show(10, 10);
            setupWidgetView(mWidget);
            mWidget.notifyViewUpdatedListeners();
        }

        @Override
        public void hide() {
            mOverlayor.hide();
        }
    }

    /**
     * Dispatched straight to the view rather than through a window. The event's x and y double as
     * the raw screen position used for dragging.
     */
    private static void touch(View view, int action, int rawX, int rawY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void idle() {
        // Advances the clock by 100 ms, so short delayed posts run as well, which a plain idle
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void widgetIsDraggedPinnedAndRemovedOnTheTarget() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow records every view added as a window, so the test can check which windows are
        // shown.
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        Overlay overlay = new Overlay(context);
        overlay.showOnUi();
        idle();

        View content = overlay.mWidget.mView;
        assertTrue(windows.getViews().contains(content));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) content.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // Dragged: grabbed 10 px inside its corner and moved by (40, 60).
        View handle = overlay.mWidget.mHandle;
        // The window is at (10, 10), so the grip is 10 px inside its corner. Moving to (60, 80)
        // puts the window at (60 - 10, 80 - 10) = (50, 70).
        touch(handle, MotionEvent.ACTION_DOWN, 20, 20);
        touch(handle, MotionEvent.ACTION_MOVE, 60, 80);
        assertEquals(50, params.x);
        assertEquals(70, params.y);
        touch(handle, MotionEvent.ACTION_UP, 60, 80);

        // Pinned: pulled 40 px past the left edge, the left pinned view takes its place.
        touch(handle, MotionEvent.ACTION_DOWN, 60, 80);
        // Keeping the 10 px grip offset, a raw x of -30 puts the window's left edge at -40.
        touch(handle, MotionEvent.ACTION_MOVE, -30, 80);
        assertTrue(overlay.getOverlayor().isPinned());
        assertTrue(windows.getViews().contains(overlay.mLeftPin));
        assertFalse(windows.getViews().contains(content));
        // A tap on the pinned view brings the widget back.
        touch(overlay.mLeftPin, MotionEvent.ACTION_DOWN, 5, 100);
        touch(overlay.mLeftPin, MotionEvent.ACTION_UP, 5, 100);
        assertTrue(windows.getViews().contains(content));

        // Removed: dropped on the remove target, which shows while the widget is held.
        touch(handle, MotionEvent.ACTION_DOWN, 20, 100);
        List<View> views = windows.getViews();
        // The remove target is the window added last, once the widget is held.
        ViewGroup target = (ViewGroup) views.get(views.size() - 1);
        WindowManager.LayoutParams targetParams = (WindowManager.LayoutParams) target.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, targetParams.type);
        // The drop goes to the centre of the target's first child.
        Rect bounds = ViewHelper.getBoundsOnScreen(target.getChildAt(0));
        touch(handle, MotionEvent.ACTION_MOVE, bounds.centerX(), bounds.centerY());
        touch(handle, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        assertFalse(overlay.getOverlayor().isVisible());
        // The pin view and the remove target must be gone as well.
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void widgetIsStillDraggedAfterItsOverlayIsHiddenAndShownAgain() {
        Overlay overlay = new Overlay(RuntimeEnvironment.getApplication());
        overlay.showOnUi();
        idle();
        overlay.hide();
        // Shown again through the overlayor alone, without wiring the handles a second time. The
        // drag must still move the window.
        overlay.getOverlayor().show(10, 10);
        idle();

        View handle = overlay.mWidget.mHandle;
        // Read after the second show, since that is the object the drag has to move.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.mWidget.mView.getLayoutParams();
        touch(handle, MotionEvent.ACTION_DOWN, 20, 20);
        touch(handle, MotionEvent.ACTION_MOVE, 60, 80);
        assertEquals(50, params.x);
        assertEquals(70, params.y);
    }
}
