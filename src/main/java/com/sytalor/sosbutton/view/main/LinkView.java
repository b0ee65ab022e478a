package com.sytalor.sosbutton.view.main;

import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Sets the link and the share-intent title through two separate calls.
 */
public interface LinkView extends PresenterView {

    /**
     * Shows the share link.
     *
     * @param link The link
     */
    void showLink(String link);

    /**
     * Shows the title for the share intent.
     *
     * @param title Title of the intent
     */
    void showTitle(String title);
}
