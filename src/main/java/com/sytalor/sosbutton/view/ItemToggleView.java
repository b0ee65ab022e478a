package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * showDetails takes no data. The item comes through showToggleItem.
 */
public interface ItemToggleView extends PresenterView {

    /**
     * activate the toggle.
     */
    void showDetails();

    /**
     * Sets the visibility of a loading spinner.
     *
     * @param loading A boolean indicating whether a spinner should be shown
     */
    @Override
    void setLoading(boolean loading);

    void showToggleItem(AccountSummary myAccount);
}
