package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Preview view that receives a single AccountSummary.
 */
public interface ItemPreviewView extends PresenterView {

    /**
     * Will display the item preview.
     *
     * @param myAccount The item
     */
    void showItemPreview(AccountSummary myAccount);
}
