package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Header view for one item. Only the AccountSummary is pushed.
 */
public interface ItemDetailView extends PresenterView {

    /**
     * Will display the item header.
     *
     * @param myAccount The item
     */
    void showItemDetail(AccountSummary myAccount);
}
