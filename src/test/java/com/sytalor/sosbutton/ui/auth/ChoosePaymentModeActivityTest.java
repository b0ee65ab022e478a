/*
 * Signs in, opens the tariff screen and, once the repository has a summary, checks that there are
 * three tariff rows and reads the lite row's costs and limits. Choosing lite must open the
 * create-button screen and finish this one. The server must then store mode 'lite' with the tariff
 * marked as set.
 */
package com.sytalor.sosbutton.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sytalor.sosbutton.R;

import org.junit.Test;

/** The tariff at sign-up: free, lite and full from payment/settings, PATCH mode, then routed. */
public class ChoosePaymentModeActivityTest extends ScreenTest {

    @Test
    public void theChosenTariffIsSetThenTheFirstButtonFollows() throws Exception {
        login(PHONE);
        Activity screen = open(ChoosePaymentModeActivity.class, null);
        // The list fills only after the summary request returns.
        waitFor(() -> repository().requestSummary() != null);
        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        View lite = list.getChildAt(1);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.cost, R.id.device_count, R.id.device_cost, R.id.alarm_count, R.id.alarm_cost}) {
            shown.append(((TextView) lite.findViewById(id)).getText()).append('|');
        }
        // Non-breaking spaces and the localized currency text are normalized, so one string
        // compares all five fields.
        assertEquals("199 UAH|2|39 UAH|3|120 UAH|", shown.toString().replace('\u00A0', ' ').replace(text(R.string.TEXT_UAH), "UAH"));

        lite.findViewById(R.id.send).performClick();
        assertEquals("CreateButtonActivity", nextName(screen));
        assertTrue(screen.isFinishing());
        JsonObject account = server.snapshot(PHONE).getAsJsonObject("account");
        assertEquals("lite", account.get("mode").getAsString());
        assertTrue(account.get("is_set_tariff").getAsBoolean());
    }
}
