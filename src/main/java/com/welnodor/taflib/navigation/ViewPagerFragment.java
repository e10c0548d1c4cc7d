/*
 * Hosts a ViewPager whose pages are declared by subclasses. onCreateView inflates the layout, and
 * setupTabs asks loadPages to fill an ordered title-to-class map. That map is wrapped in a
 * TabsPagerAdapter on the child fragment manager and attached to the pager, and then onPostSetup
 * runs. The fragment listens to its own pager and forwards each page selection to the
 * PagerListeners in a weak list. setOffscreenPageLimit, enableSaveState, setCurrentItem and
 * getPageCount use fields that are only set in onCreateView, so they need the view to exist first.
 */
package com.welnodor.taflib.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.welnodor.taflib.helpers.ViewHelper;
import com.welnodor.taflib.types.IndexedHashMap;
import com.welnodor.taflib.types.WeakArrayList;
import com.welnodor.taflib.ui.custom.CustomFragment;

import stylistapp.killapps.appclosestopper.R;

public class ViewPagerFragment extends CustomFragment implements ViewPager.OnPageChangeListener {

    public static String TAG = "ViewPagerFragment";
    private TabsPagerAdapter mTabsAdapter;
    private ViewPager mTabsPager;
    private WeakArrayList<PagerListener> mPagerListeners;

    public ViewPagerFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener list is created in onCreate, which runs before onCreateView, so addListener
        // and removeListener work only once the fragment has been created.
        init();
    }

    private void init() {
        mPagerListeners =  new WeakArrayList<>();
    }

    @Override
    public boolean allowTracingCycles() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_main_pager,container,false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        setupTabs(rootView);
    }

    public void setOffscreenPageLimit(int offscreenPageLimit) {
        mTabsPager.setOffscreenPageLimit(offscreenPageLimit);
    }

    public void enableSaveState(boolean enabled){
        mTabsAdapter.enableSaveState(enabled);
    }

    public void setCurrentItem(int index){
        mTabsPager.setCurrentItem(index);
    }

    public void addListener(PagerListener l){
        mPagerListeners.addUnique(l);
    }

    public void removeListener(PagerListener l){
        mPagerListeners.remove(l);
    }

    public void notifyOnPageSelectedListeners(int position){
        for (PagerListener l : mPagerListeners) {
            l.onPageSelected(position);
        }
    }

    @Override
    public String getClassTag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewHelper.unbindDrawables(this.getView());
        System.gc();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // The pager calls this for each selection, and it forwards the position unchanged to every
        // registered listener.
        notifyOnPageSelectedListeners(position);
    }

    public int getPageCount(){
        return mTabsAdapter.getCount();
    }

    private void setupTabs(View rootView) {
        IndexedHashMap<String,String> pages = new IndexedHashMap<>();
        loadPages(pages);

        // The child fragment manager makes the page fragments nested in this fragment, so their
        // lifecycle follows this fragment rather than the activity.
        mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(),pages);
        mTabsPager = rootView.findViewById(R.id.pager);
        mTabsPager.setAdapter(mTabsAdapter);
        // This fragment registers itself so that onPageSelected receives the pager's selections
        // and passes them to PagerListeners.
        mTabsPager.setOnPageChangeListener(this);
        // onPostSetup runs after the adapter is attached, so a subclass override can safely call
        // setCurrentItem or setOffscreenPageLimit.
        onPostSetup();
    }

    public void addPage(String pName,String pClass){

    }

    /**
     * Subclasses override this to put title-to-fragment-class entries into the map. The default
     * leaves it empty, which gives a pager with zero pages.
     */
    public void loadPages(IndexedHashMap<String,String> pages){

    }

    public void onPostSetup(){

    }

    /**
     * Receives the position of the page the pager has just selected.
     */
    public interface PagerListener{
        void onPageSelected(int n);
    }
}
