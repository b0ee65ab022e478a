/*
 * Hosts the demo SOS flow. onCreate injects and attaches SosEnabledPresenter, then shows one of
 * two first fragments depending on whether the presenter says the demo should clarify location.
 * Each fragment gets this activity as its refreshable target, and onDestroy detaches the
 * presenter.
 */
package com.sytalor.sosbutton.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.base.BaseNavigationActivity;
import com.sytalor.sosbutton.lifecycle.PresenterView;
import com.sytalor.sosbutton.presentation.sos.SosEnabledPresenter;

public class DemoSosActivity extends BaseNavigationActivity implements PresenterView {

    SosEnabledPresenter presenter;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DemoSosActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task, removing the
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private void showInitialScreen() {
        if (presenter.isDemoClarifyLocation()) {
            // Shows the location fragment, created with true, when clarification is needed;
            // otherwise the mode fragment is shown.
            BaseFragment fragment = DemoSosLocationFragment.newInstance(true);
            fragment.setRefreshable(this);
            showFragment(fragment, false);
        } else {
            BaseFragment fragment = DemoSosModeFragment.newInstance();
            fragment.setRefreshable(this);
            showFragment(fragment, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_sos);
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        presenter.attach(this);
        presenter.logScreenView(this, DemoSosActivity.class.getSimpleName());
        showInitialScreen();
    }

    @Override
    public void onDestroy() {
        // Guards against a presenter that was never injected.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }
}
