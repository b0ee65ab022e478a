/*
 * Builds the sign-up tariff activity under Robolectric after a login and reads its RecyclerView
 * rows as text. Once the payment settings have replaced the built-in figures, the rows must match
 * the fetched tiers. Tapping the lite row's send button must start CreateButtonActivity and set
 * the account mode to "lite" on the server.
 */
package com.sytalor.sosbutton.presentation.sos;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.lifecycle.PresenterTest;
import com.sytalor.sosbutton.ui.auth.ChoosePaymentModeActivity;
import com.sytalor.sosbutton.ui.auth.CreateButtonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The sign-up tariff choice: its rows come from payment/settings and a tap sets the mode. */
public class ChoosePaymentModePresenterTest extends PresenterTest {

    private static final String PHONE = "380501234567";

    /** Each row as name, monthly cost, buttons, cost per extra button, alarms, cost per extra alarm. */
    private static String rows(RecyclerView list) {
        // Measuring and laying out at a fixed size makes the RecyclerView create its rows without
        // a real window; 6000 pixels is tall enough for all three tiers.
        list.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(6000, EXACTLY));
        list.layout(0, 0, 1000, 6000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[] {R.id.name, R.id.cost, R.id.device_count, R.id.device_cost, R.id.alarm_count, R.id.alarm_cost}) {
                // A "|" after the alarm cost ends each row; the other fields are joined by spaces.
                text.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.alarm_cost ? "|" : " ");
            }
        }
        // Amounts are shown with non-breaking spaces, which are turned into plain spaces so the
        // expected text can use ordinary ones.
        return text.toString().replace('\u00A0', ' ');
    }

    @Test
    public void tiersComeFromPaymentSettingsAndATapSetsTheMode() throws Exception {
        login(PHONE);
        ChoosePaymentModeActivity screen = Robolectric.buildActivity(ChoosePaymentModeActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Before the settings arrive the built-in defaults show (free at 199 UAH).
        waitFor(() -> rows(list).startsWith("Free 99 "));
        // Each row reads name, monthly cost, buttons, extra-button cost, alarms and extra-alarm
        // cost, so lite is 199 UAH with 2 buttons at 39 and 3 alarms at 120.
        assertEquals("Free 99 UAH 1 49 UAH 1 150 UAH|Lite 199 UAH 2 39 UAH 3 120 UAH|Full 399 UAH 5 29 UAH 10 90 UAH|", rows(list));

        // Child 1 is the lite row.
        list.getChildAt(1).findViewById(R.id.send).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(CreateButtonActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The tap has set the mode on the server as well as opening the next screen.
        assertEquals("lite", server.snapshot(PHONE).getAsJsonObject("account").get("mode").getAsString());
    }
}
