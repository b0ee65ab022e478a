package com.sytalor.sosbutton.navigation;

import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * A view which shows an item and can save it or delete it
 */
public interface ItemView extends PresenterView {

    void showSuccess();
    void showFailure();
    void clearForm();

    /**
     * Save and delete are declared on the view itself, beside its display calls.
     */
    void onSave();
    void onDelete();

}
