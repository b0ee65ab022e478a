package com.sytalor.sosbutton.navigation;

import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * A view which can show an empty state and an item count
 */
public interface EmptyStateView extends PresenterView {

    /**
     * showEmpty and hideEmpty are separate calls; the interface keeps no state between them.
     */
    void showEmpty();
    void hideEmpty();
    void setCount(int count);

}
