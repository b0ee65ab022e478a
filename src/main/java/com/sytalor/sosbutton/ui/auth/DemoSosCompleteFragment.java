/*
 * Final step of the demo: a single Next button that tells TutorialPresenter to hide the tutorial.
 * The presenter is injected in onCreate, attached in onViewCreated once ButterKnife has bound the
 * inflated layout, and detached in onDestroy. When the presenter calls showProgress, the fragment
 * opens MainActivity and finishes its host activity.
 */
package com.sytalor.sosbutton.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.presentation.sos.TutorialPresenter;
import com.sytalor.sosbutton.ui.main.MainActivity;
import com.sytalor.sosbutton.view.main.LoadingView;

public class DemoSosCompleteFragment extends BaseFragment implements LoadingView {

    TutorialPresenter tutorialPresenter;

    @Override
    public void showProgress() {
        try {
            Activity activity = getActivity();
            startActivity(MainActivity.newIntent(activity));
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFragmentTag() {
        return DemoSosCompleteFragment.class.getSimpleName();
    }

    @OnClick(R.id.next)
    public void onCompleteClicked() {
        // isClickAllowed is a second guard over the binding's debounced listener.
        if (!isClickAllowed()) {
            return;
        }
        tutorialPresenter.hideTutorial();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectDemoSosCompleteFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demo_sos_complete, container, false);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        tutorialPresenter.attach(this);
        tutorialPresenter.logScreenView(getActivity(), DemoSosCompleteFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        // Detaching in onDestroy rather than onDestroyView keeps the presenter attached for the
        // fragment's whole life, even after its view is gone.
        if (tutorialPresenter != null) {
            tutorialPresenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
