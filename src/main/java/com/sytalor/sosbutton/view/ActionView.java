package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Primary and secondary buttons are refreshed on every new selection, each taking an action
 * string.
 */
public interface ActionView extends PresenterView {

    /**
     * Show the button which will polices the current selection.
     * This method will be called each time a new selection is done
     * inside the view.
     *
     * @param action The action
     */
    void showPrimary(String action);

    /**
     * Show the button which will deselect the current selection.
     * This method will be called each time a new selection is done
     * inside the view.
     *
     * @param action The action
     */
    void showPaymentError(String action);

    /**
     * Clears the user selection.
     */
    void clearSelection();

    /**
     * Shows the AccountSummary behind the current selection, separately from the button callbacks.
     */
    void showActionItem(AccountSummary item);
}
