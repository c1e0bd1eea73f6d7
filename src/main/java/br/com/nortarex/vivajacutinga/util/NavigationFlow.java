package br.com.nortarex.vivajacutinga.util;

import android.support.v4.app.FragmentActivity;

/**
 * Back navigation between the fragments of an activity.
 */
public class NavigationFlow {

    /**
     * Pops the last back stack entry, which removes the fragment on display and shows the one
     * below it again.
     */
    public static void removeCurrentFragment(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
        LogHandler.i("FRAGMENT_CHANGE", "(POPBACK) " + activity.getClass().getSimpleName());
    }
}
