/*
 * One-method view contract whose only call shows progress.
 */
package com.sytalor.sosbutton.view.main;

public interface LoadingView extends com.sytalor.sosbutton.lifecycle.PresenterView {
    /**
     * Show progress
     */
    void showProgress();
}
