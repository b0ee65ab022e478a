/*
 * Exercises the button list on the main screen's button tab. Buttons are registered through the
 * repository, more are posted straight to the server with the stored token, and the list must show
 * them in order, refresh on pull, open details, and offer the type dialog leading to the add
 * screens. A second test binds ButtonsAdapter directly to check that a recycled row stops blinking
 * once bound to a button without an alarm.
 */
package com.sytalor.sosbutton.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.ui.adapters.ButtonsAdapter;
import com.sytalor.sosbutton.ui.dialogs.ChooseButtonTypeDialog;
import com.sytalor.sosbutton.ui.main.MainScreenTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

public class ButtonsFragmentTest extends MainScreenTest {

    @Test
    public void buttonsAreListedSortedRefreshedAndOpened() throws Exception {
        signIn();
        await(repository().getPaymentSettings());
        // Anna's id is kept so she can become the main button.
        int anna = await(repository().registerButton("Anna", "356938035643801", null, null, "physical")).payload.getId();
        await(repository().registerButton("Bob", "356938035643802", null, null, "physical"));
        // Zed has no IMEI and is of the virtual type.
        await(repository().registerButton("Zed", null, null, null, "virtual"));
        await(repository().setMainButton(anna));
        // The stored auth token authorizes the raw server calls below.
        String token = new ParentalControlPrefs(app).getAuthToken();
        // added elsewhere: the list fetches it
        status("POST", "devices", token, "{\"name\":\"Carl\",\"imei\":\"356938035643803\"}");
        open();
        tab(R.id.tab_button);
        waitTop(ButtonsFragment.class);
        // the main button first, then one that can raise an alarm, then by name
        waitFor(() -> rows(R.id.name).equals(Arrays.asList("Anna", "Zed", "Bob", "Carl")));

        status("POST", "devices", token, "{\"name\":\"Dan\",\"imei\":\"356938035643804\"}");
        Thread.sleep(5000); // pulls closer together are not sent
        // The pull listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly, so the refresh runs with no swipe; a change to that field's
        // name in the library breaks this step.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(view(R.id.swipeRefreshLayout))).onRefresh();
        waitFor(() -> rows(R.id.name).contains("Dan"));

        // The first row is Anna, so the details open for the main button.
        click(((RecyclerView) view(R.id.recycler)).getChildAt(0).findViewById(R.id.container));
        waitTop(ButtonsDetailsFragment.class);
        waitFor(() -> text(R.id.name).equals("Anna"));
        assertEquals("Physical button", text(R.id.button_type));
        click(R.id.back);
        waitTop(ButtonsFragment.class);

        ChooseButtonTypeDialog dialog = chooseType();
        // The price in the hint comes from the payment settings awaited at the start.
        assertEquals("Each extra button costs 49 UAH a month.", ((TextView) dialog.getView().findViewById(R.id.hint)).getText().toString());
        click(dialog.getView().findViewById(R.id.physical));
        waitTop(EditButtonFragment.class);
        click(R.id.back);
        waitTop(ButtonsFragment.class);
        // The type dialog is asked for again, since choosing closed the first one.
        click(chooseType().getView().findViewById(R.id.virtual));
        waitTop(GenerateCodeFragment.class);
    }

    /** Scrolled: the row that showed the button in alarm now shows a calm one, and another row the alarm. */
    @Test
    public void onlyTheRowShowingTheButtonInAlarmBlinks() {
        DeviceView alarm = new DeviceView(), calm = new DeviceView();
        alarm.recordId = 1;
        alarm.hasAlarm = true;
        calm.recordId = 2;
        ButtonsAdapter adapter = new ButtonsAdapter(Arrays.asList(alarm, calm), null);
        LinearLayout list = new LinearLayout(app);
        // Two holders from one adapter; the first is bound twice to mimic a row reused on scroll.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(list, 0), other = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(reused, 0);
        // Rebinding to the calm button must stop the blinking begun by the first bind.
        adapter.onBindViewHolder(reused, 1);
        adapter.onBindViewHolder(other, 0);
        View calmRow = reused.itemView.findViewById(R.id.container), alarmRow = other.itemView.findViewById(R.id.container);
        Drawable calmBackground = calmRow.getBackground(), alarmBackground = alarmRow.getBackground();
        // After 700 ms of main-looper time the alarm row's background object has changed while the
        // reused row's has not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertSame(calmBackground, calmRow.getBackground());
        assertNotSame(alarmBackground, alarmRow.getBackground());
    }
}
