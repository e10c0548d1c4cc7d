package com.welnodor.technology.ui.listDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stylistapp.killapps.appclosestopper.R;

@RunWith(RobolectricTestRunner.class)
public class DefaultListDialogTest {

    /** Hands out the entries, each load waiting for a permit of {@link #mLoads}. */
    class Factory implements DefaultListDialog.EntryFactory {
        List<Entry> mEntries;
        Semaphore mLoads = new Semaphore(0);
        AtomicInteger mStarted = new AtomicInteger();
        AtomicInteger mLoaded = new AtomicInteger();

        @Override
        public List<Entry> buildEntries() {
            mStarted.incrementAndGet();
            // This blocks off the main thread until the test releases a permit. mStarted counts
            // calls before the wait and mLoaded counts them after it.
            mLoads.acquireUninterruptibly();
            mLoaded.incrementAndGet();
            return mEntries;
        }

        @Override
        public Drawable buildIcon(Entry entry) {
            return null;
        }

        @Override
        public Drawable buildEndIcon(Entry entry) {
            return null;
        }
    }

    ActivityController<AppCompatActivity> mController;
    Factory mFactory = new Factory();

    // Resumed when a test ends; destroyed so that its dialog goes with it
    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    DefaultListDialog show(int mode, Entry... entries) {
        mFactory.mEntries = Arrays.asList(entries);
        mController = Robolectric.buildActivity(AppCompatActivity.class).setup();
        DefaultListDialog dialog = new DefaultListDialog("Root", mFactory);
        dialog.setSelectionMode(mode);
        dialog.show(mController.get().getSupportFragmentManager(), DefaultListDialog.TAG);
        // The dialog is made through the main looper, so the looper is run until the dialog
        // exists.
        runUntil(() -> dialog.getDialog() != null);
        return dialog;
    }

    ListView rows(DefaultListDialog dialog) {
        return dialog.getDialog().findViewById(R.id.lv_list);
    }

    void runUntil(BooleanSupplier condition) {
        // This allows at most 500 rounds. Each moves looper time 10 ms and sleeps 2 ms of real
        // time for the loading thread, so about 5 s of looper time in all.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            sleep(2);
        }
        fail("timed out");
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backGoesUpOneLevelPerPress() {
        Entry a = new Entry("a", "A");
        Entry b = new Entry("b", "B");
        a.addEntry(b);
        b.addEntry(new Entry("c", "C"));
        DefaultListDialog dialog = show(DefaultListDialog.SELECTION_MODE_SIMPLE, a);
        // One permit lets the single load finish.
        mFactory.mLoads.release();
        ListView rows = rows(dialog);
        runUntil(() -> rows.getChildCount() > 0);
        // Each click opens the first row's children: A shows B, then B shows C.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("C", ((Entry) rows.getItemAtPosition(0)).getTitle());

        // One back press is a down followed by an up.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals("B", ((Entry) rows.getItemAtPosition(0)).getTitle());
        // Back inside a sub-level must not dismiss the dialog.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void restartsWhileLoadingListEachItemOnce() {
        DefaultListDialog dialog = show(DefaultListDialog.SELECTION_MODE_MULTIPLE,
                new Entry("a", "A"), new Entry("b", "B"));
        // The first load is stopped and restarted; it ends only after the second one was started.
        runUntil(() -> mFactory.mStarted.get() == 1);
        // The activity is stopped and restarted while the first load still waits for its permit.
        mController.pause().stop().restart().resume();
        mFactory.mLoads.release();
        runUntil(() -> mFactory.mStarted.get() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        mController.pause().stop().restart().resume();
        // Two permits are given, one for the second load and one for the load the second restart
        // began, so three loads end in all.
        mFactory.mLoads.release(2);
        runUntil(() -> mFactory.mLoaded.get() == 3);
        // the last load hands its result to the main thread right after it ends
        sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        // Three loads ran, yet each entry is listed once.
        assertEquals(2, dialog.getAdapter().getCount());
    }
}
