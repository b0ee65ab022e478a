/*
 * Base presenter that ties one view to the repository held in service. It keeps a list of
 * Dimensions items with a selected current one, and the last AccountSummary. attach resets
 * subscriptions, listens to the repository's string events, loads the summary and then calls
 * onLoaded; detach disposes subscriptions and drops the view. Account refreshes, whether from an
 * event or from the API request, end in loadState, so the summary is read from getAccount and not
 * from a response. service must be set before attach, since loadState uses it unchecked.
 */
package com.sytalor.sosbutton.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.utils.FormatUtils;
import com.sytalor.sosbutton.utils.NetworkUtils;
import com.sytalor.sosbutton.utils.ThrowableUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.HttpException;

public class BasePresenter<V extends PresenterView> {
    /**
     * Read and removed only under the presenter's lock, in removeItem and getFirstItem.
     */
    protected final List<Dimensions> items = new ArrayList<>();
    protected Dimensions current;
    /**
     * The logging methods and subscribeAccountEvents skip their work when this is null. loadState,
     * handleServerError, showBalanceError and subscribeState call it without a check.
     */
    protected SosRepository service;
    /**
     * Created lazily by addDisposable or anew by attach. detach disposes it but keeps the object,
     * so under RxJava rules anything added after detach is disposed at once until the next attach.
     */
    private CompositeDisposable disposables;
    private V view;
    private AccountSummary state;

    /**
     * Only "ACTION_REFRESH_ACCOUNT" reloads the summary; any other event string is ignored.
     */
    private void handleAction(String action) throws Exception {
        switch (action) {
            case "ACTION_REFRESH_ACCOUNT":
                loadState();
                break;
        }
    }

    /**
     * The response is not read. The summary is reloaded from the repository instead.
     */
    private void onStateChanged(ApiResponse result) throws Exception {
        loadState();
    }

    /**
     * Has no effect unless a view is attached and a summary has already been loaded; see
     * subscribeState.
     */
    public void refresh() {
        subscribeState();
    }

    /**
     * Matches on the id. The break right after items.remove is needed, because iterating
     * on would throw ConcurrentModificationException. The current item is cleared whether or not
     * it was the removed one.
     */
    public synchronized void removeItem (int id) {
        for (Dimensions item : items) {
            if (item.id == id) {
                // These steps run only when an id matches. With no match, items, current, the
                // button cache and the saved hints are all left unchanged.
                service.getButtonCache().enableFlag(id);
                setCurrent(null);
                items.remove(item);

                service.saveHints();
                break;
            }
        }
    }

    protected void setState (AccountSummary state) {
        this.state = state;
    }

    public synchronized void setCurrent(Dimensions current) {
        this.current = current;
    }

    public void logScreenView(Activity activity, String screenName) {
        if (service != null)
            service.logScreenView(activity, screenName);
    }

    protected void startListening () {
        subscribeAccountEvents();
    }

    /**
     * Lazy creation lets subscriptions be added before the first attach.
     */
    public void addDisposable (io.reactivex.disposables.Disposable disposable) {
        if (disposables == null)
            disposables = new CompositeDisposable();

        disposables.add(disposable);
    }

    public void attach(final V view) {
        // The old subscriptions are disposed first, so no event meant for a previous view reaches
        // the new one.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        disposables = new CompositeDisposable();
        // The view is set before listening and loading, so handlers and onLoaded can already reach
        // it.
        this.view = view;
        startListening();
        loadState();
        onLoaded();
    }

    /**
     * Hook for subclasses, called last in attach, after the summary is loaded.
     */
    protected void onLoaded () { }

    /**
     * Returns false on success and shows nothing, but the context is read first, so service must
     * be set even then. Code 35 puts the sum still to pay (its balance field) into the refill
     * message; any other failure shows the alarm-button error.
     */
    public boolean showBalanceError(ApiResponse account) {
        Context context = service.getContext();
        if (account.success) return false;

        if (account.errorCode == 35){
            String alert = String.format(context.getString(R.string.ALERT_SHOULD_REFILL_BALANCE_SUM_ERROR), String.valueOf(account.balance));
            getView().showText(alert);
        } else {
            getView().showText(context.getString(R.string.ALERT_SET_ALARM_BUTTON_ERROR));
        }

        return true;
    }

    public void detach() {
        // Nulling the view makes hasView false, so error handling started after detach shows
        // nothing.
        if (disposables != null) disposables.dispose();
        view = null;
    }

    public void onError(final Throwable err) {
        handleErrorWithCode(err, -1);
    }

    /**
     * Clears the loading and busy flags before the message is shown. With no view attached it
     * returns at once, so nothing is logged either.
     */
    public void handleErrorWithCode(final Throwable err,int messageId) {
        if (!hasView()) return;

        getView().setLoading(false);
        getView().setBusy(false);

        handleServerError(err);
    }

    public AccountSummary getState() {
        return state;
    }

    /**
     * Subclasses can override isReady so that no selection is exposed until they are ready.
     */
    public synchronized Dimensions getCurrent() {
        if (!isReady()) return null;

        return current;
    }

    /**
     * Returns null when not ready or when the list is empty.
     */
    public synchronized Dimensions getFirstItem() {
        if (!isReady()) return null;

        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    public V getView() {
        return view;
    }

    public boolean hasView() {
        return view != null;
    }

    /**
     * Takes whatever getAccount returns, including null; a null summary makes subscribeState skip
     * its request.
     */
    public void loadState() {
        setState(getService().getAccount());
    }

    public void logDiagnostic(String text) {
        getService().logEvent(text);
    }

    /**
     * Default readiness; subclasses may override it to gate getCurrent and getFirstItem.
     */
    protected boolean isReady() { return true; }

    public void logEvent (String data) {
        if (service != null)
            service.logAnalyticsEvent(data);
    }

    public void logTrackedEvent (String value, String deviceTitle, String alarmModeTitle) {
        if (service != null)
            service.logPurchase(value, deviceTitle, alarmModeTitle);
    }

    /**
     * Events are read on the io scheduler and handled on the main thread. An error ends the
     * subscription without showing a message.
     */
    public void subscribeAccountEvents() {
        if (service == null) return;

        addDisposable(service.getEvents()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::handleAction,
                        (err) -> { }));
    }

    /**
     * The first log line is written even when the view is gone. The second adds the error's path,
     * or nothing if getPath returns null.
     */
    public void handleServerError(final Throwable err) {
        getService().logEvent("err = " + err.toString());
        String info = FormatUtils.getPath(err);
        getService().logEvent("err = " + err.toString() + " | path = " + (info != null ? info : ""));

        if(!hasView()) return;

        String code = null;
        String message = null;
        JSONObject errResponse = null;
        try {
            // A network error shows the no-connection message and returns, so the final log line
            // is not written for it.
            if (NetworkUtils.isNetworkError(err)) {
                getView().showErrorResId(R.string.alert_no_connection);
                return;
            } else  {
                // A throwable that is not an HttpException, or a body that is not JSON, throws
                // here. The catch below leaves code and message null, so the generic text branch
                // runs.
                HttpException exception = (HttpException) err;
                String errBody = exception.response().errorBody().string();
                errResponse = new JSONObject(errBody);

                // toString turns a numeric JSON value such as 35 into "35", so it matches the
                // string case labels.
                if (errResponse.has("error_code"))
                    code = errResponse.get("error_code").toString();

                if (errResponse.has("message"))
                    message = errResponse.get("message").toString();
            }
        } catch (Exception e) { e.printStackTrace(); }

        // With a known code a fixed resource message is shown. Without one, the server's message
        // text is shown, or else the throwable's description.
        if (code != null && !NetworkUtils.isNetworkError(err)) {
            switch (code) {
                case "1":
                    getView().showErrorResId(R.string.ALERT_SIGNIN_WRONG_CREDENTIALS_ERROR);
                    break;
                case "8":
                    getView().showErrorResId(R.string.ALERT_SIGNUP_ACCOUNT_DOESNOT_EXISTS_ERROR);
                    break;
                case "11":
                    getView().showErrorResId(R.string.ALERT_SIGNUP_ACCOUNT_ALREADY_EXISTS_ERROR);
                    break;
                case "5":
                    getView().showErrorResId(R.string.ALERT_SIGNIN_ACCOUNT_DIDNOT_VALIDATE_ERROR);
                    break;
                case "25":
                    getView().showErrorResId(R.string.ALERT_PAYMENT_SCRETCH_CODE_ERROR);
                    break;
                case "135":
                    getView().showErrorResId(R.string.text_login_code_too_many_attemps);
                    break;
                case "103":
                    getView().showErrorResId(R.string.ALERT_IMEI_DOESNOT_EXISTS_ERROR);
                    break;
                case "104":
                    getView().showErrorResId(R.string.ALERT_IMEI_ALREADY_ADDED);
                    break;
                case "41":
                    getView().showErrorResId(R.string.ALERT_PHONE_USED_IN_ANOTHER_ACCOUNT);
                    break;
                case "27":
                    getView().showErrorResId(R.string.ALERT_SHOULD_REFILL_BALANCE_ERROR);
                    break;
                // Codes 27 and 35 both show the same refill message here.
                case "35":
                    getView().showErrorResId(R.string.ALERT_SHOULD_REFILL_BALANCE_ERROR);
                    break;
                case "24":
                    getView().showErrorResId(R.string.payment_method_not_available);
                    break;
                case "12":
                    getView().showErrorResId(R.string.alert_device_is_not_associated_with_account);
                    break;
                case "101":
                    getView().showErrorResId(R.string.ALERT_CANNOT_SET_MAIN_BUTTON_DURING_ALARM);
                    break;
                case "102":
                    getView().showErrorResId(R.string.ALERT_CANNOT_CHANGE_MAIN_BUTTON_DURING_ALARM);
                    break;

                // Unknown codes fall back to the "errors" object: an imei key wins over a phone
                // key. Any other key, a missing object or a parse failure shows the throwable's
                // description.
                default:
                    try {
                        if (errResponse != null && errResponse.has("errors")) {
                            JSONObject errors = new JSONObject(errResponse.get("errors").toString());
                            if (errors.has("imei")) {
                                getView().showErrorResId(R.string.ALERT_IMEI_DOESNOT_EXISTS_ERROR);
                            } else if (errors.has("phone")) {
                                getView().showErrorResId(R.string.ALERT_PHONE_IS_NOT_VALID);
                            } else {
                                getView().showText(ThrowableUtils.describeThrowable(err));
                            }
                        } else {

                            getView().showText(ThrowableUtils.describeThrowable(err));
                        }
                    } catch (Exception e){
                        getView().showText(ThrowableUtils.describeThrowable(err));
                    }
                    break;
            }
        } else {
            getView().showText(message != null ? message : ThrowableUtils.describeThrowable(err));
        }

        // With a code, the log is "path = body JSON". Without one, it is "path = message", or the
        // description if there is no message. For example, path "a/b" with body {"error_code":"1"}
        // logs "a/b = {"error_code":"1"}". A null path with a code is written as "null" by string
        // concatenation.
        String error = (code == null ? info : info + " = " + (errResponse != null ? errResponse.toString() : ""));
        error = (code == null ? error + " = " + (message != null ? message : ThrowableUtils.describeThrowable(err)) : error);
        getService().logEvent("base_err e = " + (error));
    }

    /**
     * Requests the account from the API on the io scheduler and handles the result on the main
     * thread. onStateChanged then reloads from the repository. An error ends the request silently.
     */
    protected void subscribeState() {
        if (!hasView() || state == null) return;

        addDisposable(service.requestAccountFromApi()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onStateChanged,
                        (error) -> { }));
    }

    public SosRepository getService() {
        return service;
    }
}
