package com.sytalor.sosbutton.view.main;

import com.sytalor.sosbutton.data.model.AccountSummary;

/**
 * Clearing and showing are separate, and clearItems takes no replacement item.
 */
public interface ItemListView extends com.sytalor.sosbutton.lifecycle.PresenterView {
    /**
     * Clears all connected items.
     */
    void clearItems();

    /**
     * Shows the given item.
     * @param copyItem hold all collected information
     */
    void showItem(AccountSummary copyItem);
}
