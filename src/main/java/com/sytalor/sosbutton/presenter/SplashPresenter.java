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
     * Without an account, the view shows failure once the tutorial is complete and success before
     * that.
     */
    private void updateButtonState() {
        if (!hasView()) {
            return;
        }

        AccountSummary loginAccountData = service.getAccount();
        if (loginAccountData == null) {
            if (service.isTutorialComplete()) {
                getView().showFailure();
            } else {
                getView().showSuccess();
            }
            return;
        }

        boolean hasMainButton = loginAccountData.hasMainDeviceId();
        boolean demoMode = loginAccountData.hasDemoAlarmAt();
        boolean demoTutorialShown = service.isDemoTutorialShown();

        // Without a main device id the view gets onDelete. A demo alarm or demoTutorialShown gives
        // clearForm, and anything else gives onSave.
        if (!hasMainButton) {
            getView().onDelete();
        } else if (demoMode || demoTutorialShown) {
            getView().clearForm();
        } else {
            getView().onSave();
        }
    }

    public void attachView(ItemView view) {
        super.attach(view);

        updateButtonState();
    }
}
