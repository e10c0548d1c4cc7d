package com.welnodor.taflib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WorkerFragmentTest {

    @Test
    public void runsTaskAndDeliversResult() {
        // Background work waits in this executor until runAll, so the test decides when it runs
        // relative to the main looper.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle[] delivered = new Bundle[1];
        WorkerFragment worker = new WorkerFragment();
        // Without the progress UI, no dialog fragment is added.
        worker.enableProgressUi(false);
        worker.setTask((w, params) -> {
            Bundle result = new Bundle();
            result.putInt("answer", params.getInt("question") + 1);
            return result;
        });
        worker.setCallback(new WorkerFragment.Callback() {
            @Override
            public void onTaskFinished(Bundle results) {
                delivered[0] = results;
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        Bundle params = new Bundle();
        params.putInt("question", 41);

        assertTrue(worker.start(activity.getSupportFragmentManager(), "work", params));
        // The first idle commits the fragment and starts the task. runAll runs the task, and the
        // second idle delivers its result on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // 41 + 1, computed by the task from the passed parameters.
        assertEquals(42, delivered[0].getInt("answer"));
        assertFalse(worker.isRunning());
    }

    @Test
    public void taskEndingInBackgroundStillStopsWorker() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        WorkerFragment worker = new WorkerFragment();
        worker.setTask((w, params) -> new Bundle());
        // Null parameters are accepted.
        assertTrue(worker.start(fm, "work", null));
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog's tag is the worker's tag followed by "progressDialog".
        assertNotNull(fm.findFragmentByTag("workprogressDialog"));

        // The activity is stopped, with its state saved, before the task ends. The worker and its
        // dialog must still be removed afterwards.
        controller.pause().stop();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(worker.isRunning());
        assertNull(fm.findFragmentByTag("work"));
        assertNull(fm.findFragmentByTag("workprogressDialog"));
    }
}
