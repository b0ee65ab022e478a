/*
 * Shows one button together with the account summary. bind stores the button index and attaches
 * the view, and each setState reads that button again from the repository and passes both to
 * showItemRoute. Both repository refresh events call loadState. refresh first fetches the buttons
 * through loadButtons and calls loadState when that fetch succeeds.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ItemRouteView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ButtonStatePresenter extends BasePresenter<ItemRouteView> {

    /**
     * -1 until bind runs. While it stays -1, loadButton leaves button unchanged, so showItemRoute
     * receives null.
     */
    private int buttonIndex = -1;
    private DeviceView button;

    public ButtonStatePresenter(SosRepository service) {
        this.service = service;
    }

    private void onAccountUpdate(ApiResponse result) throws Exception {
        // The fetched data is not read; a successful loadButtons only triggers loadState.
        loadState();
    }

    private void onAction(String s) throws Exception {
        // Both events are handled the same way, and any other string is ignored.
        switch (s) {

            case "ACTION_REFRESH_ACCOUNT":
                loadState();
                break;
            case "ACTION_REFRESH_BUTTONS":
                loadState();
                break;
        }
    }

    private void loadButton() {
        if (buttonIndex == -1)
            return;

        button = service.getButton(buttonIndex);
    }

    @Override
    public void refresh() {
        super.refresh();

        subscribeAccount();
    }

    @Override
    protected void setState(AccountSummary state) {
        super.setState(state);
        loadButton();
        getView().showItemRoute(state, button);
    }

    @Override
    protected void startListening() {
        subscribeAccountEvents();
    }

    public int getButtonIndex() {
        return buttonIndex;
    }

    public boolean isButtonActive() {
        // True only when a button is loaded and its isVirtual flag is set.
        return button != null && button.isVirtual;
    }

    public void bind(ItemRouteView view, int buttonIndex) {
        this.buttonIndex = buttonIndex;

        attach(view);
    }

    public void subscribeAccount() {
        // Errors are ignored, so a failed fetch leaves the shown state as it was.
        addDisposable(service.loadButtons()
                .subscribe(this::onAccountUpdate, e -> {

                }));
    }

    @Override
    public void subscribeAccountEvents() {
        if (service == null) {
            return;
        }

        addDisposable(service.getEvents().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAction, e -> {

        }));
    }
}
