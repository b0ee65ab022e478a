package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * The code to share arrives as plain text.
 */
public interface ShareCodeView  extends PresenterView{

    /**
     * Show the Code which is to be shared.
     *
     * @param shareCode The text which is to be shared
     */
    void showShareCode(String shareCode);
}
