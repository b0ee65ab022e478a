/*
 * Fetches a share code from the repository and shows it with its expiry time in the device's
 * locale. requestShareCode does nothing while loading is set or once a code is cached. On success
 * the code and the formatted expiry are kept in fields. On failure the view is cleared and loading
 * is reset, so a later call can try again. SHARE_CODE_INTENT_CHOOSED events from the repository
 * show the empty notice.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.response.CodeExpiry;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.NoticeView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ShareCodePresenter extends BasePresenter<NoticeView> {
    private String shareCode;
    private String shareDate;

    /**
     * Guards requestShareCode. It is set when a request starts and again after a result, and only
     * onCodeError clears it.
     */
    private boolean loading = false;

    public ShareCodePresenter(SosRepository service) {
        this.service = service;
    }

    private void onIntentChosen(String action) throws Exception {
        switch (action) {

            case "SHARE_CODE_INTENT_CHOOSED":
                getView().showEmptyNotice();
                break;
        }
    }

    private void onCodeReceived(CodeExpiry result) throws Exception {
        if (!hasView())
            return;

        if (result != null && result.code != null) {
            // expiredAt is parsed as UTC with the pattern yyyy-MM-dd HH:mm:ss, and Locale.UK fixes
            // how it is read. A string in another form makes parse throw ParseException.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = iso.parse(result.expiredAt);

            // The cast relies on getDateTimeInstance returning a SimpleDateFormat. The resulting
            // format prints the short date and time of the default locale in the device's time
            // zone.
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            SimpleDateFormat shortFormat = new SimpleDateFormat(((SimpleDateFormat) format).toLocalizedPattern(), Locale.getDefault());

            shareCode = result.code;
            shareDate = shortFormat.format(date);

            service.logEvent("gen_cod | suc");

            getView().showNotice(shareCode, shareDate);
        }

        loading = true;
    }

    private void onCodeError(Throwable e) throws Exception {
        if (!hasView())
            return;

        loading = false;

        getView().showNotice(null, null);
        handleErrorWithCode(e, R.string.alert_retrieve_link_code);
    }

    @Override
    protected void startListening() {
        subscribeAccountEvents();
    }

    public String getShareCode() {
        return shareCode;
    }

    /**
     * synchronized keeps two callers from both passing the loading check. Results are delivered on
     * the main thread.
     */
    public synchronized void requestShareCode() {
        if (loading || !hasView()) {
            return;
        }

        // A cached code is never requested again; getShareCode returns it.
        if (shareCode != null) {
            return;
        }

        loading = true;
        getView().setBusy(true);

        addDisposable(service.requestLinkCode()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> onCodeReceived(b), e -> onCodeError(e)));
    }

    public void setAutoSave(boolean autoSave) {
        // Passes the flag straight to the repository's setReady.
        service.setReady(autoSave);
    }

    @Override
    public void subscribeAccountEvents() {
        if (service == null) {
            return;
        }

        addDisposable(service.getEvents().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onIntentChosen, e -> {

        }));
    }
}
