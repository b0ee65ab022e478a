package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * The count is a plain int, and the item is shown through a separate call.
 */
public interface ItemCountView extends PresenterView {

    /**
     * Will show the given number on the view.
     *
     * @param timest The number to show
     */
    void showCount(int timest);

    void showItem(AccountSummary item);
}
