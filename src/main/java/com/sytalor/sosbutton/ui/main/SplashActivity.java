package com.sytalor.sosbutton.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.navigation.ItemView;
import com.sytalor.sosbutton.presenter.SplashPresenter;
import com.sytalor.sosbutton.ui.auth.ChoosePaymentModeActivity;
import com.sytalor.sosbutton.ui.auth.CreateButtonActivity;
import com.sytalor.sosbutton.ui.auth.DemoSosActivity;
import com.sytalor.sosbutton.ui.auth.LoginActivity;

/**
 * Launcher screen. It shows nothing of its own: attaching the presenter routes at once, and each
 * ItemView callback opens the next screen and closes this one.
 */
public class SplashActivity extends BaseActivity implements ItemView {

    SplashPresenter presenter;

    /**
     * An account whose tariff was never chosen goes to the tariff choice first; that screen routes
     * on to the same three places once a mode is set.
     */
    private void route(Intent intent) {
        if (presenter.getState() != null && !presenter.getState().isTariffSet()) {
            intent = new Intent(this, ChoosePaymentModeActivity.class);
        }
        open(intent);
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before attachView, which routes right away.
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    /**
     * No account, onboarding not shown yet.
     */
    @Override
    public void openOnboarding() {
        open(new Intent(this, OnboardingActivity.class));
    }

    /**
     * No account, onboarding already shown.
     */
    @Override
    public void openLogin() {
        open(LoginActivity.createIntent(this));
    }

    /**
     * The account has a demo alarm or the demo is done.
     */
    @Override
    public void openMain() {
        route(MainActivity.newIntent(this));
    }

    /**
     * The account has a main button but the demo SOS is still ahead.
     */
    @Override
    public void openDemoSos() {
        route(DemoSosActivity.createIntent(this));
    }

    /**
     * The account has no main button yet.
     */
    @Override
    public void openCreateButton() {
        route(CreateButtonActivity.createIntent(this));
    }
}
