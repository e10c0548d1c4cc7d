package com.welnodor.taflib.navigation.drawer;

/**
 * One row of the drawer list: an entry or a section header.
 */
public abstract class DrawerItem {

    String mTitle;
    int mIconResId;

    public DrawerItem(String title) {
        // Uses 0 as the icon resource id, which no real resource has.
        this(title, 0);
    }

    public DrawerItem(String title, int iconResId) {
        mTitle = title;
        mIconResId = iconResId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Each subclass decides whether it is a header or an entry.
     */
    public abstract boolean isSection();

    /**
     * DrawerAdapter is an ArrayAdapter, which shows this text in each row.
     */
    @Override
    public String toString() {
        return mTitle;
    }
}
