/*
 * Checks the tariff screen presenter. On attach it passes the stored account and the tariff table
 * to showItemStatus. After a selected "full" item is set, it shows the updated account and calls
 * setChecked(true).
 */
package com.sytalor.sosbutton.presentation;

import static org.junit.Assert.assertEquals;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.lifecycle.PresenterTest;
import com.sytalor.sosbutton.response.PaymentModeItem;
import com.sytalor.sosbutton.view.ItemStatusView;

import org.junit.Test;

/** The tariff screen's presenter: account with the stored tariff table, and a mode change. */
public class PaymentModePresenterTest extends PresenterTest {

    @Test
    public void showsTheStoredTariffsAndAfterAModeChangeTheNewAccountAndSwitch() throws Exception {
        login("380501234567");
        await(repository().getPaymentSettings());
        PaymentModePresenter presenter = new PaymentModePresenter(repository());
        presenter.attachView(view(ItemStatusView.class));
        // showItemStatus gets the account as its first argument and the tariff table as its
        // second.
        SosConfig config = (SosConfig) args.get("showItemStatus")[1];
        assertEquals(199, config.liteCost);
        // The full tier's device count of 5 comes from the fetched payment settings.
        assertEquals(5, config.fullDevice);

        PaymentModeItem full = new PaymentModeItem();
        full.id = "full";
        full.selected = true;
        presenter.setPaymentMode(full);
        // setChecked(true) comes only after the mode change is done, so it marks when to read the
        // new account.
        waitFor(() -> calls.contains("setChecked true"));
        // After this change the account's current mode is "full", as passed in the latest
        // showItemStatus.
        assertEquals("full", ((AccountSummary) args.get("showItemStatus")[0]).mode);
    }
}
