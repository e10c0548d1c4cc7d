/*
 * Works as a fragment state pager adapter whose saveState can be switched off. After
 * enableSaveState(false) it returns null, so no page state is saved. The base getItem and getCount
 * provide no pages until overridden.
 */
package com.welnodor.taflib.ui.custom;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Used for disable saving state.
 */
public class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{

    /**
     * The default of true keeps the base adapter's normal state saving.
     */
    private boolean mSaveState = true;

    public CustomFragmentStatePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public void enableSaveState(boolean enable)
    {
        mSaveState = enable;
    }

    @Override
    public Parcelable saveState()
    {
        if (mSaveState)
        {
            return super.saveState();
        }
        return null;
    }

    @Override
    public Fragment getItem(int position)
    {
        return null;
    }

    @Override
    public int getCount()
    {
        return 0;
    }
}
