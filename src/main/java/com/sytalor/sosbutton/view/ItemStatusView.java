/*
 * View contract that sets a checked state and shows an account summary together with an SOS
 * configuration.
 */
package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.lifecycle.PresenterView;

public interface ItemStatusView extends PresenterView {
    void setChecked(boolean checked);

    void showItemStatus(AccountSummary myAccount, SosConfig sosConfig);
}
