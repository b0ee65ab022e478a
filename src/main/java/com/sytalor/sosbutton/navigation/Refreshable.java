package com.sytalor.sosbutton.navigation;

/**
 * A view which can refresh its content
 */
public interface Refreshable {

    /**
     * Unlike the other views here, this does not extend PresenterView.
     */
    void refresh();

}
