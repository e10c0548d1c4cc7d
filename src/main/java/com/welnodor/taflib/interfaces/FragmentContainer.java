/*
 * Looks up fragments by tag through two lookups, getFragment and getFragmentSup.
 */
package com.welnodor.taflib.interfaces;

import androidx.fragment.app.Fragment;

public interface FragmentContainer {
    Fragment getFragment(String tag);
    Fragment getFragmentSup(String tag);
}
