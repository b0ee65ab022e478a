package com.sytalor.sosbutton.view.main;

import com.sytalor.sosbutton.data.model.SosConfig;

public interface StatusView extends com.sytalor.sosbutton.lifecycle.PresenterView {

    /**
     * Shows progress.
     */
    void showLoading();

    /**
     * Shows the empty state.
     */
    void showEmpty();

    /**
     * Displays the given configuration.
     *
     * @param config info
     */
    void showStatus(SosConfig config);

    /**
     * Offline state. Unlike showStatus, it carries no configuration.
     */
    void showOffline();

}
