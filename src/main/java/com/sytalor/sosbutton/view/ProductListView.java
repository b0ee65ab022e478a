package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.NotificationItem;
import com.sytalor.sosbutton.lifecycle.PresenterView;

import java.util.List;

/**
 * Lists NotificationItem entries and shows one AccountSummary through a separate call.
 */
public interface ProductListView  extends PresenterView {

    /**
     * Will show a list of products in which items are.
     *
     * @param items The list
     */
    void showProducts(List<NotificationItem> items);

    /**
     * Will display a specific product.
     *
     * @param item The product to display
     */
    void showListItem(AccountSummary item);

    /**
     * Redeclares PresenterView's setBusy, taking a single boolean flag.
     */
    @Override
    void setBusy(boolean hasActiveItem);
}
