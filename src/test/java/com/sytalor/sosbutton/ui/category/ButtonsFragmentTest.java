package com.sytalor.sosbutton.ui.category;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.ui.dialogs.ChooseButtonTypeDialog;
import com.sytalor.sosbutton.ui.main.MainScreenTest;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class ButtonsFragmentTest extends MainScreenTest {

    @Test
    public void buttonsAreListedSortedRefreshedAndOpened() throws Exception {
        signIn();
        await(repository().getPaymentSettings());
        int anna = await(repository().registerButton("Anna", "356938035643801", null, null, "physical")).payload.getId();
        await(repository().registerButton("Bob", "356938035643802", null, null, "physical"));
        await(repository().registerButton("Zed", null, null, null, "virtual"));
        await(repository().setMainButton(anna));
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
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(view(R.id.swipeRefreshLayout))).onRefresh();
        waitFor(() -> rows(R.id.name).contains("Dan"));

        click(((RecyclerView) view(R.id.recycler)).getChildAt(0).findViewById(R.id.container));
        waitTop(ButtonsDetailsFragment.class);
        waitFor(() -> text(R.id.name).equals("Anna"));
        assertEquals("Physical button", text(R.id.button_type));
        click(R.id.back);
        waitTop(ButtonsFragment.class);

        ChooseButtonTypeDialog dialog = chooseType();
        assertEquals("Each extra button costs 49 UAH a month.", ((TextView) dialog.getView().findViewById(R.id.hint)).getText().toString());
        click(dialog.getView().findViewById(R.id.physical));
        waitTop(EditButtonFragment.class);
        click(R.id.back);
        waitTop(ButtonsFragment.class);
        click(chooseType().getView().findViewById(R.id.virtual));
        waitTop(GenerateCodeFragment.class);
    }
}
