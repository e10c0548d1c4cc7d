/*
 * Supplies a pager with one fragment per page from an ordered map whose keys are page titles and
 * whose values are fragment class names. Every page reports itself as changed, so a data set
 * change rebuilds all pages.
 */
package com.welnodor.taflib.navigation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.welnodor.taflib.Gtaf;
import com.welnodor.taflib.types.IndexedHashMap;
import com.welnodor.taflib.ui.custom.CustomFragmentStatePagerAdapter;

public class TabsPagerAdapter extends CustomFragmentStatePagerAdapter {

    private IndexedHashMap<String,String> mPages;
    private Context mContext = Gtaf.getContext();

    public TabsPagerAdapter(FragmentManager fm, IndexedHashMap<String,String> pages){
        super(fm);
        mPages = pages;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.getKey(position);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Fragment.instantiate builds a new instance of the class named by the looked-up value, so
        // that class needs a public no-argument constructor.
        return Fragment.instantiate(mContext,mPages.get(i));
    }

    @Override
    public int getItemPosition(Object object) {
        //Reports every page as changed so the pager recreates it on each data set change
        return PagerAdapter.POSITION_NONE;
    }

}
