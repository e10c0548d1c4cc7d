package com.welnodor.taflib.navigation.drawer;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter for drawer rows that mixes entries and non-clickable section headers.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public static int MODE_DEFAULT = 0;
    public static int MODE_DYNAMIC = 1;

    Context mContext;
    int mEntryLayoutResID;
    int mSectionLayoutResID;
    private int mSelectedItem = 0;
    List<DrawerItem> drawerItemList;
    private int mMode;

    //Customization
    private int mNormalColor;
    private int mSelectedColor;

    public DrawerAdapter(Context context, int layoutResID, List<DrawerItem> listItems) {
        super(context, layoutResID, listItems);
        // Runs before the fields are assigned, so it only supplies values that the constructor
        // does not set itself.
        loadDefaults();
        mContext = context;
        drawerItemList = listItems;
        mEntryLayoutResID = layoutResID;
        // By default sections reuse the entry layout; the four-argument constructor replaces this
        // afterwards.
        mSectionLayoutResID = mEntryLayoutResID;
    }

    public DrawerAdapter(Context ctx,int entLayoutResId,int sectLayoutResId,List<DrawerItem> items){
        this(ctx,entLayoutResId,items);
        mSectionLayoutResID = sectLayoutResId;
    }

    private void loadDefaults(){
        mEntryLayoutResID = mSectionLayoutResID = mSelectedItem = 0;
        mNormalColor = Color.BLACK;
        mSelectedColor = Color.BLACK;
        mMode = MODE_DEFAULT;
    }

    public void setSelectedItem(int selectedItem) {
        this.mSelectedItem = selectedItem;
    }

    public int getSelectedItem(){
        return this.mSelectedItem;
    }

    public void setNormalColor(int c){
        mNormalColor = c;
    }

    public void setmSelectedColor(int c){
        mSelectedColor = c;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per RowType, so entries and sections are recycled separately.
        return RowType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers are reported as disabled, so the list does not treat them as clickable.
        return !getItem(position).isSection();
    }

    private enum RowType {
        ENTRY,
        SECTION
    }
}
