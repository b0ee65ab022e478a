/*
 * View contract for a menu screen. It shows or hides the menu, sets its title and hint, and
 * renders an account item and a list of payment cards.
 */
package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.PaymentCardInfo;
import com.sytalor.sosbutton.lifecycle.PresenterView;

import java.util.List;

public interface ItemMenuView  extends PresenterView {

    /**
     * Will hide the menu.
     */
    void hideMenu();

    void showMenuHint(String text);

    void showMenuItem(AccountSummary item);

    void showMenuTitle(String title);

    void showMenu();

    void showMenuItems(List<PaymentCardInfo> paymentCards);
}
