package com.sytalor.sosbutton.view;

import com.sytalor.sosbutton.lifecycle.PresenterView;

public interface NoticeView extends PresenterView {

    /**
     * Shows the notice when there are no items.
     *
     * @param title The title
     * @param desc  The description
     */
    void showNotice(String title, String desc);
    /**
     * Shows or hides the progress while a code is fetched; the code views are hidden either way.
     */
    void setBusy(boolean busy);

    /**
     * Shows the empty notice.
     */
    void showEmptyNotice();
}
