/*
 * Shows a terms page in a WebView under a title the caller gives. When the caller asks for a
 * decision, it also offers accept and decline buttons. createIntent packs the url, title and
 * decision flag into extras that onCreate reads. Accept and decline both finish with RESULT_OK and
 * a boolean under KEY_ACCEPT_RESULT, while back finishes with RESULT_CANCELED; accept and decline
 * are logged through the presenter first.
 */
package com.sytalor.sosbutton.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.lifecycle.PresenterView;
import com.sytalor.sosbutton.presentation.sos.PlaceholderPresenter;

public class TermsActivity
    extends
        BaseActivity
    implements
        PresenterView {

    @BindView(R.id.header_title)
    TextView mTitle;
    @BindView(R.id.terms_webview)
    WebView mTermsWebView;
    @BindView(R.id.buttons)
    LinearLayout mButtons;
    private String url;

    @Inject
    PlaceholderPresenter presenter;

    public static final String KEY_NEW_URL = "KEY_NEW_URL";
    public static final String KEY_NEW_TITLE = "KEY_NEW_TITLE";
    public static final String KEY_ACCEPT = "KEY_ACCEPT";

    /**
     * The extra's string value differs from this constant's name, so callers must read it through
     * the constant.
     */
    public static final String KEY_ACCEPT_RESULT = "TERMS_IS_ACCEPTED";

    public static Intent createIntent(final Context context, String url, String title, boolean decision) {
        return new Intent(context, TermsActivity.class)
                .putExtra(KEY_NEW_URL, url)
                .putExtra(KEY_NEW_TITLE, title)
                .putExtra(KEY_ACCEPT, decision);
    }

    /**
     * A null url is skipped; setting a plain WebViewClient keeps link navigation inside the
     * WebView.
     */
    public void loadUrl(String url) {
        if (url == null)
            return;
        mTermsWebView.setWebViewClient(new WebViewClient());
        mTermsWebView.loadUrl(url);
    }

    @OnClick(R.id.back)
    public void onBackButtonClick() {
        if (!isClickAllowed())
            return;
        // The shown callers ignore RESULT_CANCELED, so back counts as no answer, unlike a decline.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @OnClick(R.id.button_accept)
    public void acceptTerms() {
        if (!isClickAllowed())
            return;

        presenter.logDiagnostic("trm_act");
        presenter.logEvent("trm_act");
        setResult(RESULT_OK, new Intent().putExtra(KEY_ACCEPT_RESULT, true));
        finish();
    }

    @OnClick(R.id.button_decline)
    public void declineTerms() {
        if (!isClickAllowed())
            return;

        presenter.logDiagnostic("trm_rjt");
        presenter.logEvent("trm_rjt");
        // A decline is still RESULT_OK; the false extra carries the answer.
        setResult(RESULT_OK, new Intent().putExtra(KEY_ACCEPT_RESULT, false));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        getAppComponent().inject(this);
        ButterKnife.bind(this);
        presenter.attach(this);
        presenter.logScreenView(this, "TermsActivity");

        // Without an intent or the extra, the buttons stay hidden and the page is read-only.
        boolean isAcceptTerms = false;

        Intent intent = getIntent();
        if (intent != null) {
            url = getIntent().getStringExtra(KEY_NEW_URL);
            String title = getIntent().getStringExtra(KEY_NEW_TITLE);
            isAcceptTerms = getIntent().getBooleanExtra(KEY_ACCEPT, false);

            if (title != null) {
                mTitle.setText(title);
            }

        }

        // Accept and decline buttons are shown only when a decision is asked for
        mButtons.setVisibility(isAcceptTerms ? View.VISIBLE : View.GONE);

        // The page also reloads in onStart, so a first launch loads it twice and each return to
        // the foreground reloads it.
        loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        // Guards against a presenter field that injection never filled.
        if (presenter != null)
            presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadUrl(url);
    }
}
