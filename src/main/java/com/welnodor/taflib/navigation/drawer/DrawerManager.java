/*
 * Wires a DrawerLayout, its ListView and the action bar toggle for an AppCompatActivity. Callers
 * add items and layout ids and then call setup, which builds the DrawerAdapter and the toggle.
 * getSelectedItem, onOptionsItemSelected, onConfigurationChanged and onRestoreState depend on
 * setup having run. A click goes from DrawerItemClickListener to onDrawerItemClicked, which
 * notifies DrawerListeners, swaps the content fragment, updates the selection and toolbar, and
 * closes the drawer. Methods that check the weakly held activity skip their work once it is
 * cleared.
 */
package com.welnodor.taflib.navigation.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.welnodor.taflib.helpers.ResHelper;
import com.welnodor.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DrawerManager {

    private int mEntryItemLayoutId;
    private int mSectionItemLayoutId;
    private ViewGroup mDrawerContainer;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private Context mContext;

    //Weak fields(will not prevent GC for other objects that have a hard reference to)
    private WeakReference<AppCompatActivity> mActivityPtr;

    private String mTitle;
    private String mAppTitle;
    List<DrawerItem> mDrawerDataList;

    private DrawerAdapter mDrawerAdapter;
    private FragmentProvider mFragmentProvider;
    private WeakArrayList<DrawerListener> mDrawerListeners;

    public DrawerManager(AppCompatActivity appCompatActivity, int drawerContainerId, int drawerLayoutId) {
        mActivityPtr = new WeakReference<>(appCompatActivity);
        // Only the application context is held strongly; the activity itself is reached through
        // the weak reference.
        mContext = appCompatActivity.getApplicationContext();
        mDrawerContainer = appCompatActivity.findViewById(drawerContainerId);
        mDrawerLayout = appCompatActivity.findViewById(drawerLayoutId);
        init();
    }

    private void init() {
        mDrawerListeners = new WeakArrayList<>();
        mFragmentProvider = null;
        AppCompatActivity activity = mActivityPtr.get();
        mDrawerDataList =  new ArrayList<>();
        mAppTitle = "";
        // The list is found by the resource name "drawerList", so the activity's layout must
        // contain a view with that id.
        mDrawerList = activity.findViewById(ResHelper.getViewId(mContext,"drawerList"));
    }

    public void setEntryItemLayout(int layoutId) {
        mEntryItemLayoutId = layoutId;
    }

    public void setSectionItemLayout(int layoutId) {
        mSectionItemLayoutId = layoutId;
    }

    public boolean isDrawerOpen(){
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    public void closeDrawer(){
        mDrawerLayout.closeDrawers();
    }

    public void openDrawer(){
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public int getSelectedItem(){
       return mDrawerAdapter.getSelectedItem();
    }

    /**
     * The position indexes mDrawerDataList, sections included, and the same index goes to the
     * FragmentProvider, to the ListView and to the adapter.
     */
    public void setSelectedItem(int position) {
        AppCompatActivity activity = mActivityPtr.get();
        if(activity != null){
            //Replace the content frame in case we have the provider
            if(mFragmentProvider != null){
                Fragment f =  mFragmentProvider.getFragment(position);
                // The fragment replaces whatever is in the view named "content_frame"; commit
                // schedules the transaction rather than running it immediately.
                activity.getSupportFragmentManager()
                        .beginTransaction().replace(
                                ResHelper.getViewId(mContext,"content_frame"),f).commit();
            }
            // The list's checked state and the adapter's selected position are both set, so the
            // ListView highlight and the row colouring agree.
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            mDrawerAdapter.setSelectedItem(position);
            // updateTitle stores the row's title in mTitle and then refreshes the toolbar, which
            // is given mAppTitle.
            updateTitle(mDrawerDataList.get(position).getTitle());
        }
    }

    public void setAppTitle(String appTitle){
        mAppTitle = appTitle;
    }

    public void setFragmentProvider(FragmentProvider provider){
        mFragmentProvider = provider;
    }

    public void addEntryItem(String title,int iconResId){
        mDrawerDataList.add(new DrawerEntryItem(title,iconResId));
    }

    public void addSectionItem(String sectionTitle){
        mDrawerDataList.add(new DrawerSectionItem(sectionTitle));
    }


    /**
     * Layout ids and items should be in place first. The ids start at 0, and the adapter is built
     * from the current item list.
     */
    public void setup() {
        AppCompatActivity activity = mActivityPtr.get();
        if(activity != null){
            mDrawerAdapter = new DrawerAdapter(activity, mEntryItemLayoutId, mSectionItemLayoutId, mDrawerDataList);
            mDrawerList.setAdapter(mDrawerAdapter);
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener(this));
            // The two zeros are passed as the open and close description string resources.
            mDrawerToggle = new ActionBarDrawerToggle(activity,mDrawerLayout,0,0){
                @Override
                public void onDrawerClosed(View v) {
                    AppCompatActivity activity = mActivityPtr.get();
                    if(activity != null){
                        // Rebuilding the options menu and syncing the toggle keeps the menu and
                        // the drawer indicator consistent with the drawer's new state.
                        activity.supportInvalidateOptionsMenu();
                        mDrawerToggle.syncState(); //parent 's method
                    }
                }

                @Override
                public void onDrawerOpened(View v) {
                    AppCompatActivity activity = mActivityPtr.get();
                    if(activity != null){
                        activity.supportInvalidateOptionsMenu();
                        mDrawerToggle.syncState(); //parent 's method
                    }
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            //Listen
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }

    public void onRestoreState() {
        // Resyncs the toggle indicator with the drawer's restored open or closed state; it needs
        // setup to have created the toggle.
        mDrawerToggle.syncState();
    }

    public void release() {
        // Dropping the provider means the manager no longer holds it, and later selections only
        // update the list and title.
        mFragmentProvider = null;
    }

    private void onDrawerItemClicked(int position) {
        AppCompatActivity activity = mActivityPtr.get();
        if(activity != null){
            // Listeners run before setSelectedItem, so getSelectedItem inside a callback still
            // returns the previous position.
            notifyOnDrawerItemClickedListeners(position);
            setSelectedItem(position);
            // Closes the drawer that holds mDrawerContainer.
            mDrawerLayout.closeDrawer(mDrawerContainer);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the toggle handled the item, which is the home or drawer button.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    public void onConfigurationChanged(Configuration newConfig){
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    //Listeners
    public void addListener(DrawerListener l){
        mDrawerListeners.addUnique(l);
    }

    public void removeListener(DrawerListener l){
        mDrawerListeners.remove(l);
    }

    public void notifyOnDrawerItemClickedListeners(int position){
        for (DrawerListener l : mDrawerListeners ) {
            l.onDrawerItemClicked(position);
        }
    }

    //Updates
    private void refreshToolbar(AppCompatActivity activity){
        // The action bar title is set to mAppTitle, and invalidating the menu makes the activity
        // rebuild its options.
        activity.getSupportActionBar().setTitle(mAppTitle);
        activity.invalidateOptionsMenu();
    }

    private void updateTitle(String title){
        AppCompatActivity activity = mActivityPtr.get();
        if(activity != null){
            mTitle = title;
            refreshToolbar(activity);
        }
    }

    /**
     * The ListView holds this listener, so it keeps only a weak reference to the manager and
     * ignores clicks once the manager is gone.
     */
    private static class DrawerItemClickListener implements ListView.OnItemClickListener {

        WeakReference<DrawerManager> outerPtr;

        public DrawerItemClickListener(DrawerManager outer) {
            outerPtr = new WeakReference<>(outer);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            DrawerManager outer = outerPtr.get();
            if (outer != null) {
                outer.onDrawerItemClicked(position);
            }
        }
    }

    /**
     * Receives the clicked position before the selection and content change.
     */
    public interface DrawerListener{
        void onDrawerItemClicked(int position);
    }

    /**
     * Maps a drawer position to the fragment shown for it in the content frame.
     */
    public interface FragmentProvider{
        Fragment getFragment(int position);
    }

}
