/*
 * Pushes each account summary stored as state to an ItemSummaryView and reports whether a tariff
 * is set.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ItemSummaryView;

public class AlarmStatusPresenter extends BasePresenter<ItemSummaryView> {
    public AlarmStatusPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * Stores through the base class first, so getState already matches what the view shows.
     */
    @Override
    protected void setState(AccountSummary device) {
        super.setState(device);
        getView().showItemSummary(device);
    }

    /**
     * False while no summary is loaded.
     */
    public boolean isEnabled() {
        return (getState() != null && getState().isTariffSet());
    }
}
