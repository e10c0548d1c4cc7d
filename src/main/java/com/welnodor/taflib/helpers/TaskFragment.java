package com.welnodor.taflib.helpers;

import androidx.fragment.app.Fragment;

/**
 * Fragment without a view that hosts work, such as ActionsRoller; subclasses retain it.
 */
public class TaskFragment extends Fragment {
}
