package com.sytalor.sosbutton.navigation;

import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * A view which can show an empty state, hears of the sign-out and shows the notifications count
 */
public interface EmptyStateView extends PresenterView {

    /**
     * onSignedOut comes once the session is cleared.
     */
    void showEmpty();
    void onSignedOut();
    void setCount(int count);

}
