/*
 * Header row for the drawer list; isSection returning true makes the adapter use the section
 * layout and disable the row.
 */
package com.welnodor.taflib.navigation.drawer;

public class DrawerSectionItem extends DrawerItem {

    public DrawerSectionItem(String title) {
        super(title);
    }

    public DrawerSectionItem(String title, int iconResId){
        super(title,iconResId);
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
