package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * A phone is verified first or, when already verified, handed back at once.
 */
public interface ShareLinkView extends PresenterView {

    /**
     * Hands back the verified phone.
     *
     * @param phone The phone number
     */
    void onPhoneVerified(String phone);

    /**
     * Opens the code check for a phone.
     *
     * @param phone The phone number
     */
    void openVerification(String phone);
}
