package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.TransactionInfo;
import com.sytalor.sosbutton.lifecycle.PresenterView;

import java.util.List;

/**
 * Grid of TransactionInfo entries, plus one AccountSummary shown separately.
 */
public interface ItemGridView extends PresenterView {

    /**
     * Will show a list of grids in which items are.
     *
     * @param transactions The list
     */
    void showGridItems(List<TransactionInfo> transactions);

    void showGridItem(AccountSummary item);

    /**
     * Redeclares PresenterView's setBusy for this view.
     */
    @Override
    void setBusy(boolean hasActiveItem);
}
