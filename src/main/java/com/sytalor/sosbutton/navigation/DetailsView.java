package com.sytalor.sosbutton.navigation;

import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * A view which can show the details of a given {@link SosConfig}
 */
public interface DetailsView extends PresenterView {

    /**
     * hideDetails takes no argument, so it cannot name which config to hide.
     */
    void showDetails(SosConfig sosConfig);
    void hideDetails();

}
