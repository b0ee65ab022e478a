package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * The link and the share-intent title are set through separate calls.
 */
public interface ShareLinkView extends PresenterView {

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
