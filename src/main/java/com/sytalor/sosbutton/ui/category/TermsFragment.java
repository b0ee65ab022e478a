/*
 * Shows a web page with a title inside the app. newInstance stores the address and title as
 * arguments; onViewCreated reads them back, sets the title and keeps the address; onStart loads it
 * into the WebView, so the page loads again each time the fragment starts. The back button leaves
 * through the inherited refreshable.
 */
package com.sytalor.sosbutton.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.lifecycle.PresenterView;
import com.sytalor.sosbutton.navigation.Refreshable;
import com.sytalor.sosbutton.presentation.IdlePresenter;

public class TermsFragment
    extends BaseFragment
    implements PresenterView {

    IdlePresenter presenter;

    @BindView(R.id.terms_webview)
    WebView mTermsWebView;
    @BindView(R.id.header_title)
    TextView mTitle;

    /**
     * Null until onViewCreated reads the arguments; stays null when no KEY_NEW_URL argument was
     * given, and loadUrl then skips loading.
     */
    private String url;

    public static TermsFragment newInstance(String url, String title) {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onViewCreated.
        args.putString("KEY_NEW_URL", url);
        args.putString("KEY_NEW_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    public void loadUrl(String url) {
        if (url == null) {
            return;
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mTermsWebView.setWebViewClient(new WebViewClient());
        mTermsWebView.loadUrl(url);
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public String getFragmentTag() {
        return EditButtonFragment.class.getSimpleName();
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        if (!isClickAllowed() || !isAlive()) {
            return;
        }

        Refreshable navigator = this.refreshable;
        if (navigator != null) {
            navigator.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentComponent().injectTermsFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // url is already stored by now, since onViewCreated runs before the fragment starts.
        loadUrl(url);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            url = getArguments().getString("KEY_NEW_URL", null);
            String title = getArguments().getString("KEY_NEW_TITLE", null);
            if (title != null) {
                mTitle.setText(title);
            }
        }

        // Attached after binding and reading the arguments; detached again in onDestroy.
        presenter.attach(this);
        presenter.logScreenView(getActivity(), "TermsFragment");
    }
}
