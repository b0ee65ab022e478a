/*
 * Callback for a presenter's view that receives the loaded account summary and the SOS
 * configuration together in one call.
 */
package com.sytalor.sosbutton.ui.listeners;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Listener for loaded session data
 */
public interface SessionListener extends PresenterView {

    void onSessionLoaded(AccountSummary accountSummary, SosConfig sosConfig);

}
