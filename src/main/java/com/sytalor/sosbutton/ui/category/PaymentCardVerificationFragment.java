/*
 * Shows a card-payment page in a WebView and reports the result through CardPaymentPresenter. When
 * the view is created, the fragment binds its views, attaches the presenter, configures the
 * WebView and calls submitCardPayment. HTML arriving through showPrimary is then loaded with the
 * loading indicator on. When a page finishes at the done-callback URL, clearSelection reports
 * success once, guarded by the verified flag, and shows a confirmation dialog. showPaymentError
 * turns known error keys into localized dialogs. The OK buttons of both dialogs and the back
 * button all end in navigateBack.
 */
package com.sytalor.sosbutton.ui.category;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.presentation.CardPaymentPresenter;
import com.sytalor.sosbutton.navigation.Refreshable;
import com.sytalor.sosbutton.view.ActionView;

import javax.inject.Inject;

public class PaymentCardVerificationFragment extends BaseFragment implements ActionView {
  @BindView(R.id.webview)
  WebView mWebView;
  @BindView(R.id.header_title)
  TextView mHeaderTitle;

  @Inject
  CardPaymentPresenter presenter;

  private PaymentWebViewClient webViewClient;
  /**
   * Set on the first success so a repeated finish of the done page, or a second caller, cannot
   * report the payment again.
   */
  private boolean verified;

  /**
   * Both dialog handlers dismiss before navigating, so no dialog stays on screen over the
   * refreshed content.
   */
  private void onDoneDialogOk(DialogInterface dialog, int id) {
    dialog.dismiss();
    navigateBack();
  }

  private void onErrorDialogOk(DialogInterface dialog, int id) {
    dialog.dismiss();
    navigateBack();
  }

  /**
   * Keeps every navigation inside this WebView and turns page events into loading-state changes
   * and success detection.
   */
  private class PaymentWebViewClient extends WebViewClient {

    /**
     * Loads the URL in the same WebView and returns true to mark it handled, so links never open
     * in an outside browser.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      webView.loadUrl(url);
      Log.d("SosButton", "shouldOverrideUrlLoading = " + url );
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Log.d("SosButton", "onPageFinished = " + url );
      setLoading(false);
      // Success is recognised only when the finished URL string equals this value exactly; a null
      // URL is skipped.
      if (url != null && url.equals("/pay/liqpay/done_callback")) {
        clearSelection();
      }
    }

    /**
     * Load errors only stop the loading indicator; no dialog is shown and the page stays visible.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      Log.d("SosButton", "onReceivedError = " + error.toString() + " | " + request.toString() );
      setLoading(false);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      Log.d("SosButton", "onReceivedHttpError = " + errorResponse.toString() + " | " + request.toString() );
      setLoading(false);
    }
  }

  public static PaymentCardVerificationFragment newInstance() {
    PaymentCardVerificationFragment fragment = new PaymentCardVerificationFragment();

    return fragment;
  }

  @Override
  public int getContainerId() {
    return R.id.container;
  }

  /**
   * Wide viewport, overview mode and an initial scale of 1 percent together make the page open
   * zoomed out to fit the screen width. JavaScript may run and open windows, and a WebChromeClient
   * is set because a WebView without one ignores script dialogs such as alert.
   */
  @SuppressLint("SetJavaScriptEnabled")
  void setupWebView() {
    webViewClient = new PaymentWebViewClient();
    mWebView.setWebViewClient(webViewClient);
    mWebView.setWebChromeClient(new WebChromeClient());
    mWebView.getSettings().setLoadWithOverviewMode(true);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.setInitialScale(1);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
  }

  /**
   * Required by ActionView; this screen shows no account summary, so the call does nothing.
   */
  @Override
  public void showActionItem(AccountSummary summary) {

  }

  /**
   * A null base URL, MIME type and encoding make WebView treat the data as HTML from about:blank.
   * The indicator turned on here is turned off by onPageFinished or one of the error callbacks.
   */
  @Override
  public void showPrimary(String data) {
    setLoading(true);
    mWebView.loadDataWithBaseURL(null, data, null, null, null);
  }

  /**
   * Synchronized with clearSelection, so an error dialog and the success handling cannot
   * interleave. Both key families, RPF and PCVS, share the same nine suffixes, and each key
   * selects the string resource of the same name. An unknown key produces no dialog, and a null
   * key throws NullPointerException at the first equals call.
   */
  @Override
  public synchronized void showPaymentError(String errorMessageKey) {
    String errorMessage = null;

    if (errorMessageKey.equals("NOTIFICATION_RPF_DCL_CRD_ISS")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_DCL_CRD_ISS);
    } else if (errorMessageKey.equals("NOTIFICATION_RPF_EXP_CRD")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_EXP_CRD);
    } else if (errorMessageKey.equals("NOTIFICATION_RPF_INS_FNDS")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_INS_FNDS);
    } else if (errorMessageKey.equals("NOTIFICATION_RPF_INV_CRD")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_INV_CRD);
    } else if (errorMessageKey.equals("NOTIFICATION_RPF_EXC_WTH_FRQ")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_EXC_WTH_FRQ);
    } else if (errorMessageKey.equals("NOTIFICATION_RPF_THR_DS_FL")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_THR_DS_FL);
    } else if (errorMessageKey.equals("NOTIFICATION_RPF_RST_CRD")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_RST_CRD);
    } else if (errorMessageKey.equals("NOTIFICATION_RPF_TRNS_PROC")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_TRNS_PROC);
    } else if (errorMessageKey.equals("NOTIFICATION_RPF_OTHER")) {
      errorMessage = getString(R.string.NOTIFICATION_RPF_OTHER);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_DCL_CRD_ISS")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_DCL_CRD_ISS);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_EXP_CRD")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_EXP_CRD);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_INS_FNDS")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_INS_FNDS);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_INV_CRD")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_INV_CRD);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_EXC_WTH_FRQ")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_EXC_WTH_FRQ);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_THR_DS_FL")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_THR_DS_FL);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_RST_CRD")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_RST_CRD);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_TRNS_PROC")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_TRNS_PROC);
    } else if (errorMessageKey.equals("NOTIFICATION_PCVS_OTHER")) {
      errorMessage = getString(R.string.NOTIFICATION_PCVS_OTHER);
    }

    if (errorMessage == null) return;    // no action
    // The push's card number is not relayed, so its placeholder is dropped, as for success below.
    errorMessage = errorMessage.replace(" %s", "");

    // The OK button leads to navigateBack, just as on success.
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(errorMessage);
    builder.setPositiveButton(R.string.BUTTON_OK,
            (dialog, id) -> onErrorDialogOk(dialog, id));
    showDialog(builder);
  }

  /**
   * verified is set before the presenter calls, so a reentrant or later call returns at the check
   * above.
   */
  @Override
  public synchronized void clearSelection() {
    if (verified) return;   // payment is ok. do not repeat

    verified = true;
    presenter.reportCardPayment();
    presenter.refresh();

    // The payment is reported and refreshed before this check, so it is not lost when the view is
    // already gone; only the UI steps are skipped.
    if (!isAlive()) return;

    setLoading(false);
    // Hiding the WebView keeps the finished callback page from showing behind the dialog.
    mWebView.setVisibility(View.GONE);

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    // Removes a space plus a quoted placeholder, so a message shaped like 'A "%s" B' becomes 'A
    // B'.
    builder.setMessage(getString(R.string.NOTIFICATION_PCVS_OK).replace(" \"%s\"", ""));
    builder.setPositiveButton(R.string.BUTTON_OK,
            (dialog, id) -> onDoneDialogOk(dialog, id));
    showDialog(builder);
  }

  @Override
  public String getFragmentTag() {
    return PaymentCardVerificationFragment.class.getSimpleName();
  }

  /**
   * Reads the inherited refreshable field into a local before the null check; nothing happens when
   * none is set.
   */
  private void navigateBack() {
    Refreshable refreshable = this.refreshable;
    if (refreshable != null) {
      refreshable.refresh();
    }
  }

  /**
   * Ignored unless the base fragment allows the click and reports the fragment alive.
   */
  @OnClick(R.id.back)
  public void onBackClick() {
    if (!isClickAllowed() || !isAlive()) {
      return;
    }
    navigateBack();
  }

  /* Lifecycle methods */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection happens here, before onViewCreated uses the presenter.
    getFragmentComponent().injectPaymentCardVerificationFragment(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_card_verification, container, false);
  }

  /**
   * Unhooking both clients stops late WebView callbacks from reaching a destroyed fragment. The
   * null checks cover a fragment destroyed before injection or view binding set these fields.
   */
  @Override
  public void onDestroy() {
    if (presenter != null) {
      presenter.detach();
    }
    if (mWebView != null) {
      mWebView.setWebViewClient(null);
      mWebView.setWebChromeClient(null);
    }

    super.onDestroy();
  }

  /**
   * Binding comes before attach so presenter callbacks find views, and setupWebView comes before
   * submitCardPayment so the client is in place when HTML arrives.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    presenter.attach(this);
    presenter.logScreenView(getActivity(),"PaymentCardVerificationFragment");
    mHeaderTitle.setText(R.string.TITLE_CARD_VERIFICATION);
    setupWebView();

    // The indicator stays on until the first loaded page finishes or fails.
    setLoading(true);
    presenter.submitCardPayment();
  }
}
