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
     * Toggles visibility apart from the notice's text, which showNotice sets.
     */
    void setVisible(boolean visible);

    /**
     * Shows the empty notice.
     */
    void showEmptyNotice();
}
