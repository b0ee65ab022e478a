package com.sytalor.sosbutton.view.main;

/**
 * One call with no arguments, so the view reloads its items itself.
 */
public interface RefreshView extends com.sytalor.sosbutton.lifecycle.PresenterView {
    /**
     * Call to refresh the list of items.
     */
    void refreshItems();
}
