package com.sytalor.sosbutton.presenter;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.navigation.ItemView;

public class SplashPresenter extends BasePresenter<ItemView> {

    /**
     * Package-private, so outside code creates this through SplashPresenterFactory.
     */
    SplashPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * Without an account, the view opens login once the tutorial is complete and onboarding before
     * that.
     */
    private void updateButtonState() {
        if (!hasView()) {
            return;
        }

        AccountSummary loginAccountData = service.getAccount();
        if (loginAccountData == null) {
            if (service.isTutorialComplete()) {
                getView().openLogin();
            } else {
                getView().openOnboarding();
            }
            return;
        }

        boolean hasMainButton = loginAccountData.hasMainDeviceId();
        boolean demoMode = loginAccountData.hasDemoAlarmAt();
        boolean demoTutorialShown = service.isDemoTutorialShown();

        // Without a main device id the view opens button creation. A demo alarm or a shown demo
        // tutorial opens the main screen, and anything else the demo SOS.
        if (!hasMainButton) {
            getView().openCreateButton();
        } else if (demoMode || demoTutorialShown) {
            getView().openMain();
        } else {
            getView().openDemoSos();
        }
    }

    public void attachView(ItemView view) {
        super.attach(view);

        updateButtonState();
    }
}
