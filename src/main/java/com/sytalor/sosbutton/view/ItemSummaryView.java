/*
 * One-method view contract that displays a single account summary on screen.
 */
package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

public interface ItemSummaryView extends PresenterView {
    void showItemSummary(AccountSummary myAccount);
}
