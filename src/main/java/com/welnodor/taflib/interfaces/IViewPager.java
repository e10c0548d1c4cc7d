/*
 * Turns swiping on or off for a pager named by a string reference.
 */
package com.welnodor.taflib.interfaces;

public interface IViewPager {
    void enableSwipe(String refPagerAdapter, boolean enable);
}
