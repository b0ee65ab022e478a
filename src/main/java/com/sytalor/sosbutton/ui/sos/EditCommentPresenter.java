/*
 * Sends a comment for the current alarm. sendComment reads device id, alarm id and location from
 * the account state, shows loading and posts them with the comment; success logs and starts the
 * account reload handled in onCommentSent. setState passes each new state to the view, and
 * getAlarmComment exposes the comment stored in that state.
 */
package com.sytalor.sosbutton.ui.sos;

import com.google.android.gms.maps.model.LatLng;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.GeoLocationDto;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.ui.listeners.ActionListener;

/**
 * Presenter that sends a comment for the current alarm, then reloads the account and tells the view
 * the comment is saved.
 */
public class EditCommentPresenter extends BasePresenter<ActionListener> {
    public EditCommentPresenter(SosRepository api) {
        this.service = api;
    }

    private void reloadAccount() {
        addDisposable(service.requestAccountFromApi()
            .subscribe(this::onAccountReloaded, this::handleError)
        );
    }

    private void onAccountReloaded(ApiResponse response) throws Exception {
        // Loading started in sendComment stays on until here, through both the send and the
        // reload.
        if(!hasView()) { return; }
        getView().setLoading(false);

        getView().onCommentSaved();
    }

    private void handleError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private void onCommentSent(ApiResponse response) throws Exception {
        if(!hasView()) { return; }

        service.logEvent("sos_alr_com_snd | suc");
        logEvent("sos_alr_com_snd_suc");

        // After the comment is sent the account is fetched again. onAccountReloaded then ends
        // loading and calls onCommentSaved.
        reloadAccount();
    }

    private void handleSendError(Throwable e) throws Exception {
        handleErrorWithCode(e, R.string.ALERT_SEND_DATA_ERROR);
    }

    @Override protected void setState(AccountSummary state) {
        super.setState(state);
        getView().onAccountLoaded(state);
    }

    public String getAlarmComment() {
        // Null when no account state is loaded.
        return (getState() != null) ?
                    getState().getAlarmComment() : null;
    }

    public void sendComment(String comment) {
        AccountSummary item = getState();

        // The try log records hasAlarmId() or "no_acc" when no state is loaded; without state or
        // an alarm id nothing further happens: no loading, no request and no error shown.
        service.logEvent("sos_alr_com_snd | try = " +
            ((item != null) ? item.hasAlarmId() : "no_acc"));

        //noinspection ConstantConditions
        if(item != null && item.hasAlarmId()) {
            String deviceId = item.getMainDeviceId();
            String sosId = item.getAlarmId();

            GeoLocationDto locationInfo = item.getAlarmLocation();
            // Location is optional: with no stored alarm location, null is sent.
            LatLng location = (locationInfo != null) ?
                        new LatLng(locationInfo.latitude, locationInfo.longitude) : null;

            getView().setLoading(true);

            service.logEvent("sos_alr_com_snd | srt");
            logEvent("sos_alr_com_snd_srt");

            // Send failures show the send-data alert, while a failure of the follow-up account
            // reload passes -1.
            addDisposable(service.sendAlarmData(location, comment, sosId, deviceId)
                .subscribe(this::onCommentSent, this::handleSendError)
            );
        }
    }
}
