package com.sytalor.sosbutton.ui.main;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.navigation.DetailsView;
import com.sytalor.sosbutton.presenter.ControlPresenter;
import com.sytalor.sosbutton.ui.adapters.OnboardingPagerAdapter;
import com.sytalor.sosbutton.ui.auth.LoginActivity;

import java.util.Arrays;

/**
 * First-start introduction: four pages, the third a tariff table from the payment settings. Skip,
 * or next on the last page, closes it through the presenter, which marks onboarding shown and then
 * calls hideDetails to go on to login.
 */
public class OnboardingActivity extends BaseActivity implements DetailsView {

    private static final int PAGE_COUNT = 4;

    private ViewPager mPager;
    private OnboardingPagerAdapter adapter;

    ControlPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        mPager = findViewById(R.id.pager);
        findViewById(R.id.skip).setOnClickListener(v -> onCloseClick());
        findViewById(R.id.next).setOnClickListener(v -> onNextClick());
        // Injection comes before attachView, which shows the first config at once.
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

    private void onNextClick() {
        if (!isClickAllowed()) {
            return;
        }
        int next = mPager.getCurrentItem() + 1;
        if (next < PAGE_COUNT) {
            mPager.setCurrentItem(next);
        } else {
            presenter.onCloseRequested();
        }
    }

    private void onCloseClick() {
        if (!isClickAllowed()) {
            return;
        }
        presenter.onCloseRequested();
    }

    /**
     * Every page reads the same config; the adapter takes one per page.
     */
    @Override
    public void showDetails(SosConfig sosConfig) {
        SosConfig[] pages = new SosConfig[PAGE_COUNT];
        Arrays.fill(pages, sosConfig);
        if (adapter == null) {
            adapter = new OnboardingPagerAdapter(this, Arrays.asList(pages));
            mPager.setAdapter(adapter);
        } else {
            adapter.setPages(Arrays.asList(pages));
        }
    }

    @Override
    public void hideDetails() {
        try {
            startActivity(LoginActivity.createIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
