package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.lifecycle.PresenterView;

import java.util.List;

/**
 * Shows a list of DeviceView rooms and a single AccountSummary separately. Busy state comes
 * through setBusy.
 */
public interface ItemsListView extends PresenterView {

    /**
     * Will show a list of rooms in which items are.
     *
     * @param items The list
     */
    void showItems(List<DeviceView> items);

    /**
     * Will display a specific item.
     *
     * @param item The item to display
     */
    void showItem(AccountSummary item);

    /**
     * Marks the view as busy or idle.
     *
     * @param busy A boolean indicating whether the presenter is busy
     */
    @Override
    void setBusy(boolean busy);
}
