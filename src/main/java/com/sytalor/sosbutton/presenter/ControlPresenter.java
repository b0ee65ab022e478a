/*
 * Presents the SOS configuration on a details view and closes that view when asked. Attaching a
 * view starts the tutorial on the repository and draws the current summary. It then subscribes to
 * payment settings, so each emitted value redraws the summary through showStatus. The subscription
 * is handed to addDisposable.
 */
package com.sytalor.sosbutton.presenter;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.PricingConfig;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.navigation.DetailsView;

public class ControlPresenter extends BasePresenter<DetailsView> {

    public ControlPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * The emitted pricing value is not read. Any emission simply fetches and shows the summary
     * again.
     */
    private void onRecordChanged(PricingConfig payments) throws Exception {
        showStatus();
    }

    public void attachView(DetailsView view) {
        super.attach(view);

        if (service != null) {
            service.beginTutorial();
        }

        // The first summary is drawn before observeChanges subscribes, so the view has content
        // even before any payment setting arrives.
        showStatus();
        observeChanges();
    }

    /**
     * Onboarding is marked shown before the tutorial is marked complete and the details are
     * hidden.
     */
    public void onCloseRequested() {
        if (!hasView() || service == null) {
            return;
        }

        if (service != null) {
            service.setTutorialComplete(true);
        }

        if (service != null) {
            service.completeTutorial();
        }

        getView().hideDetails();
    }

    public void showStatus() {
        if (!hasView() || service == null) {
            return;
        }

        SosConfig config = service.requestSummary();
        // A null summary falls back to SosConfig.defaults(), so showDetails always receives a
        // config.
        if (config == null) {
            config = SosConfig.defaults();
        }

        getView().showDetails(config);
    }

    void observeChanges() {
        if (!hasView() || service == null) {
            return;
        }

        addDisposable(service.getPaymentSettings()
                .subscribe(
                        result -> onRecordChanged(result),
                        error -> {
                        }
                ));
    }
}
