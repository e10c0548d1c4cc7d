/*
 * Adds readiness checks, a custom tag, and visibility and UI-ready flags on top of the support
 * Fragment lifecycle. Every lifecycle override calls super and, when a subclass makes
 * allowTracingCycles return true, logs getClassTag with the callback name. mIsUiReady is true
 * between onStart and onStop. mIsVisible follows setUserVisibleHint and drives onFragmentVisible
 * and onFragmentInvisible. onActivityResult forwards results to child fragments, and subclasses
 * must supply getClassTag.
 */
package com.welnodor.taflib.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welnodor.taflib.Gtaf;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.ViewHelper;
import com.welnodor.taflib.interfaces.ICustomActivity;

import java.lang.reflect.Field;
import java.util.List;

public abstract class CustomFragment extends Fragment
{
    public static String TAG = "CustomFragment";
    private volatile boolean mIsPaused = true;
    String mCustomTag;
    /**
     * This is set at the end of onStart and cleared at the start of onStop, before super runs, so
     * isUiReady already reads false while stopping.
     */
    private volatile boolean mIsUiReady;
    private volatile boolean mIsVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        Gtaf.init(getActivity().getApplicationContext());
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onCreate");
        }
    }

    // Gives the fragment the activity's fragment host directly through reflection, so getActivity
    // returns the activity
    public void setActivity(AppCompatActivity activity)
    {
        try
        {
            // Copies the FragmentManager's private mHost into this fragment's private mHost. Both
            // field names must exist in the fragment library on the classpath, otherwise the
            // NoSuchFieldException is rethrown unchecked.
            Field field = Fragment.class.getDeclaredField("mHost");
            field.setAccessible(true);
            Field host = FragmentManager.class.getDeclaredField("mHost");
            host.setAccessible(true);
            field.set(this, host.get(activity.getSupportFragmentManager()));
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks whether the activity exists, is not finishing and the fragment is added to it.
     * @return status for the fragments readiness
     */
    public boolean isReady()
    {
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }

    public boolean isActivityReady()
    {
        // Works like isReady without the isAdded check, for code that only needs a live activity.
        return getActivity() != null && !getActivity().isFinishing();
    }

    public boolean isTransactReady()
    {
        // The cast requires the host activity to implement ICustomActivity. The method returns
        // false with no activity and false once state is saved, when committing a transaction
        // would throw.
        ICustomActivity activity = (ICustomActivity) getActivity();
        if (activity != null) return !activity.isStateSaved();
        return false;
    }

    public boolean isUiReady()
    {
        return mIsUiReady;
    }

    public void setCustomTag(String tag)
    {
        mCustomTag = tag;
    }

    public String getCustomTag()
    {
        return mCustomTag;
    }

    /**
     * This reflects the last user-visible hint, not the view's actual visibility reported by
     * Fragment.isVisible.
     */
    public boolean myIsVisible()
    {
        return mIsVisible;
    }

    public void onFragmentVisible()
    {
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onFragmentVisible");
        }
    }

    public void onFragmentInvisible()
    {
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onFragmentInvisible");
        }
    }

    public void onRegisterInPagerAdapter()
    {
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onRegisterInPagerAdapter");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // A true hint fires onFragmentVisible every time, while a false hint fires
        // onFragmentInvisible only after a true one. Example: the hints true, true, false, false
        // give two visible callbacks and one invisible callback.
        if (isVisibleToUser)
        {
            mIsVisible = true;
            onFragmentVisible();
        }
        else
        {
            if (mIsVisible)
            {
                onFragmentInvisible();
                mIsVisible = false;
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onAttach");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onCreateView");
        }
        // Returns whatever the base Fragment produces, so subclasses override this to supply their
        // own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onActivityCreated");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onStart");
        }
        mIsUiReady = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onResume");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onPause");
        }
    }

    @Override
    public void onStop()
    {
        mIsUiReady = false;
        super.onStop();
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onStop");
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onDestroyView");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onDestroy");
        }

        // Runs after super.onDestroy and passes getView's current result to
        // ViewHelper.unbindDrawables. Runtime.gc only asks the VM to collect and does not force
        // it.
        ViewHelper.unbindDrawables(getView());
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onDetach");
        }
    }

    public void onChildViewReady()
    {
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onChildViewReady");
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onViewStateRestored");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onSaveInstanceState");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onCreateOptionsMenu");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onPrepareOptionsMenu");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (allowTracingCycles())
        {
            LogHelper.log("Frag " + getClassTag() + " : onActivityResult");
        }

        // Forwards the result to each child fragment. The null checks cover both a null list and
        // null entries.
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children != null)
        {
            for (Fragment child : children)
            {
                if(child != null)
                    child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Tracing is off in the base; subclasses return true to log each callback under their
     * getClassTag.
     */
    public boolean allowTracingCycles()
    {
        return false;
    }

    //Abstract functions
    public abstract String getClassTag();
}
