/*
 * Renders a drawer's DrawerItems as two row kinds, entries and section headers, each inflated from
 * its own layout. One selected position is tracked, and setSelectedItem changes it and refreshes
 * the list so getView recolours the rows and swaps the entry icon. Section rows are reported
 * disabled, so the list does not treat them as clickable.
 */
package com.welnodor.taflib.navigation.drawer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public static int MODE_DEFAULT = 0;
    public static int MODE_DYNAMIC = 1;

    Context mContext;
    int mEntryLayoutResID;
    int mSectionLayoutResID;
    /**
     * The position counts section rows too: for the items [section, entry A, entry B], position 2
     * is B.
     */
    private int mSelectedItem = 0;
    List<DrawerItem> drawerItemList;
    private int mMode;

    //Customization
    private int mNormalColor;
    private int mSelectedColor;

    /**
     * loadDefaults runs first and zeroes the layout ids. This constructor then points both layouts
     * at layoutResID, so sections share the entry layout unless the four-argument constructor
     * overrides that.
     */
    public DrawerAdapter(Context context, int layoutResID, List<DrawerItem> listItems) {
        super(context, layoutResID, listItems);
        loadDefaults();
        mContext = context;
        drawerItemList = listItems;
        mEntryLayoutResID = layoutResID;
        mSectionLayoutResID = mEntryLayoutResID;
    }

    public DrawerAdapter(Context ctx,int entLayoutResId,int sectLayoutResId,List<DrawerItem> items){
        this(ctx,entLayoutResId,items);
        mSectionLayoutResID = sectLayoutResId;
    }

    private void loadDefaults(){
        // The chained assignment sets the entry layout id, the section layout id and the selected
        // position to 0.
        mEntryLayoutResID = mSectionLayoutResID = mSelectedItem = 0;
        mNormalColor = Color.BLACK;
        // Both colours default to black, so a selected row looks no different until
        // setSelectedColor is called.
        mSelectedColor = Color.BLACK;
        mMode = MODE_DEFAULT;
    }

    public void setSelectedItem(int selectedItem) {
        this.mSelectedItem = selectedItem;
        // The refresh makes getView run again, which moves the highlight to the new position.
        notifyDataSetChanged();
    }

    public int getSelectedItem(){
        return this.mSelectedItem;
    }

    public void setNormalColor(int c){
        mNormalColor = c;
    }

    public void setSelectedColor(int c){
        mSelectedColor = c;
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinals are ENTRY 0 and SECTION 1. Both lie within the range given by
        // getViewTypeCount, so the list recycles each row only into a row of the same kind.
        return (getItem(position).isSection() ? RowType.SECTION : RowType.ENTRY).ordinal();
    }

    /**
     * Each row layout is a TextView, as for any ArrayAdapter; an entry shows its icon at the start
     * and takes the selected colour and icon while it is the selected item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        // A recycled convertView has the same view type, so it already came from the matching
        // layout. The cast requires that each layout's root is a TextView.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(item.isSection() ? mSectionLayoutResID : mEntryLayoutResID, parent, false));
        row.setText(item.getTitle());
        if (!item.isSection()) {
            DrawerEntryItem entry = (DrawerEntryItem) item;
            boolean selected = position == mSelectedItem;
            row.setTextColor(selected ? mSelectedColor : mNormalColor);
            // The selected icon is used only when the row is selected and that icon is nonzero;
            // otherwise the base icon is shown. A resource id of 0 shows no drawable.
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(selected && entry.isSelectedIconAvailable()
                    ? entry.getSelectedIconResId() : entry.mIconResId, 0, 0, 0);
        }
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers return false here, so clicks on them are not delivered as item clicks.
        return !getItem(position).isSection();
    }

    private enum RowType {
        ENTRY,
        SECTION
    }
}
