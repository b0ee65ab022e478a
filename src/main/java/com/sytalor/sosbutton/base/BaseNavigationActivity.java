package com.sytalor.sosbutton.base;

import androidx.fragment.app.FragmentManager;

import com.sytalor.sosbutton.navigation.Refreshable;

/**
 * Base activity for hosts of a fragment flow. The host hands itself to its fragments
 * (BaseFragment.setRefreshable), and they call refresh to go back one step.
 */
public class BaseNavigationActivity extends BaseActivity implements Refreshable {

    /**
     * Pops the top fragment off the backstack; with nothing left to pop the activity is closed.
     * The back handler is not consulted, so a screen can always leave its step this way.
     */
    @Override
    public void refresh() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
