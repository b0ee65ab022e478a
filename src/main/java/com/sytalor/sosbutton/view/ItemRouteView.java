/*
 * One-method view contract that renders an account summary alongside a device view.
 */
package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.lifecycle.PresenterView;

public interface ItemRouteView extends PresenterView {
    void showItemRoute(AccountSummary item, DeviceView room);
}
