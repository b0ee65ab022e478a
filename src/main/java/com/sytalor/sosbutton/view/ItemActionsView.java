package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * showActions takes no data. showActionRoute carries both the item and its DeviceView.
 */
public interface ItemActionsView extends PresenterView {

    /**
     * Shows the available actions.
     */
    void showActions();

    /**
     * Displays the given actions for the current device to the user.
     *
     * @param item The item towards which actions are available
     * @param room The room of the current device
     */
    void showActionRoute(AccountSummary item, DeviceView room);

    /**
     * Hides the actions.
     */
    void hideActions();
}
