package com.sytalor.sosbutton.base;

import androidx.fragment.app.FragmentActivity;

/**
 * {@link BackHandler} implementation for a fragment hosting activity.
 * It leaves the back press to the activity.
 */
public class FragmentBackHandler implements BackHandler {

    public FragmentBackHandler(FragmentActivity activity) {
    }

    @Override
    public boolean handleBackPress() {
        // Always false, so BaseActivity falls through to its default back action every time.
        return false;
    }
}
