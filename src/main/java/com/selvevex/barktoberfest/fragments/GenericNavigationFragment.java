package com.selvevex.barktoberfest.fragments;

import android.support.v4.app.Fragment;

/**
 * Generic fragment that implements onBackPressed.
 */
public abstract class GenericNavigationFragment extends Fragment {
    /**
     * Called when the back button is pressed
     * @return true if this fragment has taken care of back button press and no action is required
     */
    public abstract boolean onBackPressed();
}
