package com.sytalor.sosbutton.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.presenter.HomePresenter;

/**
 * Main screen; its content goes into R.id.container.
 */
public class MainActivity extends BaseActivity {

    HomePresenter presenter;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the stack instead of stacking a new
     * one.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getAppComponent().inject(this);
    }
}
