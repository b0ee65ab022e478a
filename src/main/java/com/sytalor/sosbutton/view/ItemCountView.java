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
     * @param count The number to show
     */
    void showCount(int count);

    void showItem(AccountSummary item);
}
