package com.sytalor.sosbutton.ui.listeners;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Listener for common UI actions: retry and device selection
 */
public interface ActionListener extends PresenterView {

    /**
     * Takes no arguments, so the implementer decides what to retry.
     */
    void onRetry();
    /**
     * Selection hands over a whole AccountSummary, not just an id.
     */
    void onDeviceSelected(AccountSummary accountSummary);

}
