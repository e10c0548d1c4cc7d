/*
 * Runs a caller-supplied Task off the main thread inside a retained, view-less fragment, and shows
 * an optional progress dialog while it runs. The caller sets the task, callback and title, then
 * calls start, which stores the tag and parameters and adds this fragment. onAttach keeps the
 * FragmentManager, and onCreate shows the dialog and executes a Worker with the stored parameters.
 * The Worker calls Task.run in the background and hands progress and the result Bundle back on the
 * main thread through onProgress and onTaskFinished. onTaskFinished runs stop, which removes the
 * fragment, dismisses the dialog and cancels the Worker, before the callback sees the result.
 */
package com.welnodor.taflib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welnodor.taflib.helpers.DisplayHelper;
import com.welnodor.taflib.helpers.LogHelper;

/* Usage:
 * 1. call setTask({new Task(){@overriden run(){...}}})
 *
 * 2. call setCallback({new Callback(){@overriden onTaskFinished(){...}}})
 *
 * 3. call start(fragmentManager, tag, params) to run your task
 */
public class WorkerFragment extends Fragment {

    public static String TAG = "WorkerFragment";

    /**
     * Suffix added to the worker's tag to name its dialog, so a worker started with tag "load"
     * shows and looks up "loadprogressDialog"; workers with different tags keep separate dialogs.
     */
    private static String TAG_PROGRESS_DIALOG = "progressDialog";

    /**
     * Set in onAttach and cleared in onDetach; stop and isProgressDialogShowing use it, so both
     * need the fragment attached.
     */
    private FragmentManager mFragmentManager;

    private Context mContext;
    private Task mTask;
    private Callback mCallback;
    private String mTitle;
    private Worker mWorker;
    private MyProgressDialog mProgressDialog;
    /**
     * Read in onCreate, so it must be set before start for the dialog to be skipped.
     */
    private boolean mEnableProgressUi = true;

    /**
     * Held from start until onCreate passes it to the Worker as its only argument; it may be null.
     */
    private Bundle mParams;
    private String mTag;
    /**
     * Blocks a second start on the same instance until stop clears it.
     */
    private boolean mIsRunning = false;

    public interface Callback {
        void onTaskFinished(Bundle results);

        void onProgress(int progress);
    }

    public interface Task {
        Bundle run(Worker worker, Bundle params);
    }

    //----------------------------------------------------------------------------------------------
    public void enableProgressUi(boolean mode) {
        mEnableProgressUi = mode;
    }

    public void setTask(Task task) {
        mTask = task;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Returns false without touching the FragmentManager when this instance is already running;
     * any other exception is logged and also gives false.
     */
    public synchronized boolean start(FragmentManager fm, String tag, Bundle data) {
        LogHelper.log(TAG + " start");
        boolean result = true;
        try {
            if (mIsRunning) throw new Exception("Worker is already running");
            mTag = tag;
            mParams = data;

            // Another worker still registered under the same tag is stopped first, so one tag has
            // one running task.
            WorkerFragment fragment = (WorkerFragment) fm.findFragmentByTag(tag);
            if (fragment != null) {// old instance of this fragment found
                LogHelper.log("old instance found");
                fragment.stop();
            }

            // The commit is asynchronous: onAttach and onCreate, and with them the task, run later
            // on the main thread, which is why the tag and params are stored first.
            fm.beginTransaction().add(this, tag).commit();
            mIsRunning = true;
        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }
        return result;
    }

    public synchronized boolean stop() {
        LogHelper.log(TAG + " stop");
        try {
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, for example when the task ends while the screen is in the background.
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            if (mEnableProgressUi) {
                if (isProgressDialogShowing())
                    mProgressDialog.dismissAllowingStateLoss();
            }

            // cancel(true) may interrupt the background thread; the Task notices this only if it
            // checks the Worker's cancelled state or the interrupt.
            if (mWorker != null)
                mWorker.cancel(true);
            mWorker = null;

            mIsRunning = false;
        } catch (Exception e) {
            // Failures are only logged; stop reports true in every case.
            LogHelper.logx(e);
        }
        return true;
    }

    public synchronized boolean isRunning() {
        return mIsRunning;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        mContext = activity.getApplicationContext();
        // A retained fragment is kept when the activity is recreated, so onCreate, and with it the
        // task start, happens once per start call.
        setRetainInstance(true); // persist across activity lifecycle

        mProgressDialog = new MyProgressDialog();
        mProgressDialog.setFragment(this);
        // Shown through the FragmentManager saved in onAttach, under the tag-derived name that
        // isProgressDialogShowing searches for.
        if (mEnableProgressUi)
            mProgressDialog.show(mFragmentManager, mTag + TAG_PROGRESS_DIALOG);

        mWorker = new Worker();
        mWorker.setFragment(this);

        mWorker.execute(mParams);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogHelper.log(TAG + " onAttach");

        mFragmentManager = getFragmentManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG + " onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogHelper.log(TAG + " onDetach");
        mFragmentManager = null;
    }

    // ---------------------------------------------------------------------------------------------
    public boolean isProgressDialogShowing() {
        // Checks by tag rather than by a field, so the answer reflects what the FragmentManager
        // currently holds.
        return mFragmentManager.findFragmentByTag(mTag + TAG_PROGRESS_DIALOG) != null;
    }

    /**
     * Called on the main thread from Worker.onProgressUpdate; without a callback the value is
     * dropped.
     */
    public void onProgress(int progress) {
        if (mCallback != null)
            mCallback.onProgress(progress);
    }

    /**
     * Stops the worker while it is attached, also when its screen is paused or in the background;
     * the callback is always called.
     */
    public void onTaskFinished(Bundle results) {
        if (isAdded())
            stop();
        // The result is null when the task threw, returned null, or the Worker had no fragment.
        if (mCallback != null)
            mCallback.onTaskFinished(results);
    }

    //----------------------------------------------------------------------------------------------
    // Customized progress dialog window
    public static class MyProgressDialog extends DialogFragment {

        /**
         * Application context taken in onCreate, used to build the views and to convert dp to
         * pixels.
         */
        Context mContext;
        /**
         * Gives onCreateView the title to show in the label.
         */
        WorkerFragment mFragment;
        TextView mLabelView;
        ProgressBar mProgressView;

        public void setFragment(WorkerFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true); // persist across activity lifecycle
            Activity activity = getActivity();
            mContext = activity.getApplicationContext();
        }

        /**
         * Builds the dialog content in code: an indeterminate spinner and the title label in a
         * centred horizontal row, with 7 dp padding and 10 dp between them. The title feature is
         * turned off here because requestFeature has to come before the dialog's content view is
         * set.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int paddingDp = 7;
            int padding = DisplayHelper.dpToPx(mContext, paddingDp);
            int separation = DisplayHelper.dpToPx(mContext, paddingDp + 3);
            LinearLayout.LayoutParams params;

            // remove title
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // create and add the progress bar
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            ll.setGravity(Gravity.CENTER);
            ll.setPadding(padding, padding, padding, padding);

            mProgressView = new ProgressBar(mContext);
            mProgressView.setIndeterminate(true);

            // create and add the label
            mLabelView = new TextView(mContext);
            mLabelView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
            mLabelView.setText(mFragment.mTitle);

            ll.addView(mProgressView, params);
            params.setMargins(separation, 0, 0, 0); // 2nd view must be separated from the 1st one
            ll.addView(mLabelView, params);

            // keep dialog open on outside touches
            getDialog().setCanceledOnTouchOutside(false);

            return ll;
        }

        @Override
        public void onDestroyView() {
            // Clearing the dismiss message keeps a retained dialog from being dismissed when its
            // view is destroyed during a configuration change.
            if (getDialog() != null && getRetainInstance())
                getDialog().setDismissMessage(null);
            super.onDestroyView();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    // The thread where the task is made
    public static class Worker extends AsyncTask<Bundle, Integer, Bundle> {

        /**
         * Set before execute; when it is null, doInBackground returns null and progress and
         * results are dropped.
         */
        WorkerFragment mFragment;

        public void setFragment(WorkerFragment fragment) {
            mFragment = fragment;
        }

        /**
         * Lets the Task, which receives this Worker, report progress, since
         * AsyncTask.publishProgress is protected.
         */
        public void updateProgress(Integer... values) {
            super.publishProgress(values); // run onProgressUpdate
        }

        @Override
        public Bundle doInBackground(Bundle... params) {
            try {
                if (mFragment == null) return null;
                // params[0] is the Bundle stored by start; any exception from the task is logged
                // and turned into a null result.
                return mFragment.mTask.run(this, params[0]);
            } catch (Exception e) {
                LogHelper.logx(e);
                return null;
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Only values[0] reaches the fragment; any further values are ignored.
            if (mFragment != null)
                mFragment.onProgress(values[0]);
        }

        @Override
        public void onPostExecute(Bundle results) {
            // Runs on the main thread after doInBackground returns, unless the Worker was
            // cancelled, in which case AsyncTask calls onCancelled instead.
            if (mFragment != null)
                mFragment.onTaskFinished(results);
        }

    }
}
