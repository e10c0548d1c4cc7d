/*
 * A selectable drawer row with an optional second icon for its selected state. A selected icon id
 * of 0 means there is none, and DrawerAdapter then keeps the normal icon on the selected row.
 */
package com.welnodor.taflib.navigation.drawer;

public class DrawerEntryItem extends DrawerItem {

    int mSelectedIconResId;

    public DrawerEntryItem(String title) {
        super(title);
        mSelectedIconResId = 0;
    }

    public DrawerEntryItem(String title, int iconResId){
        super(title,iconResId);
        mSelectedIconResId = 0;
    }

    public DrawerEntryItem(String title, int iconResId, int selectedIconResId) {
        super(title,iconResId);
        mSelectedIconResId = selectedIconResId;
    }

    public int getSelectedIconResId() {
        return mSelectedIconResId;
    }

    public void setSelectedIconResId(int selectedIconResId) {
        this.mSelectedIconResId = selectedIconResId;
    }

    public boolean isSelectedIconAvailable(){
        // 0 is the "none" marker because both constructors that take no selected icon store 0.
        return  mSelectedIconResId != 0;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
