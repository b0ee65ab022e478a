/*
 * Lets the tutorial screen put the view into its progress state; hideTutorial calls getView()
 * without checking hasView().
 */
package com.sytalor.sosbutton.presentation.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.main.LoadingView;

public class TutorialPresenter extends BasePresenter<LoadingView> {

    public TutorialPresenter(SosRepository service) {
        this.service = service;
    }

    public void hideTutorial() {
        getView().showProgress();
    }
}
