package com.sytalor.sosbutton.ui.category;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.service.FirebaseMessageService;
import com.sytalor.sosbutton.ui.dialogs.EditPaymentDialog;
import com.sytalor.sosbutton.ui.main.MainActivity;
import com.sytalor.sosbutton.ui.main.MainScreenTest;

import io.reactivex.Single;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The payment screens as a user reaches them: signed in against the server stand-in, MainActivity
 * opened, the menu or SOS tab, then the balance screen's rows and buttons. Billing moves only on
 * the stand-in's own calls (confirmCardPayment, acceptScratchCode).
 */
public class PaymentScreensTest extends MainScreenTest {

    private static final String PHONE = "+380501234567", VISA = "4111111111111111", MC = "5500000000000004";

    // ---- the jobs ----

    /** Menu tab → balance (tariff, sum due, cash) → its billing row → the breakdown → back. */
    @Test
    public void balanceAndItsBreakdownShowTheSumDue() throws Exception {
        signIn(false);
        balance();
        assertEquals("Free|To pay|99.0 UAH|0.0 UAH|99.0 UAH|Subscribe", texts(R.id.tarif_name, R.id.paid_title,
                R.id.paid_value, R.id.balance_text, R.id.billing_text, R.id.subscription_text));
        click(R.id.billing);
        waitTop(BalanceDetailsFragment.class);
        assertEquals("0.0 UAH|99.0 UAH|99.0 UAH", texts(R.id.balance, R.id.account, R.id.total));
        assertEquals(View.GONE, view(R.id.paid_layout).getVisibility()); // a new account has no paid-to date
        click(R.id.back);
        waitTop(BalanceFragment.class);
    }

    /** Balance → tariff row; another tariff asks first, then PATCHes the mode. */
    @Test
    public void anotherTariffIsConfirmedThenSet() throws Exception {
        signIn(true);
        balance();
        click(R.id.tarif);
        waitTop(PaymentModeFragment.class);
        click(row(1).findViewById(R.id.send));
        assertEquals("Change the tariff?", message());
        answer(BUTTON_POSITIVE);
        waitFor(() -> "lite".equals(account().get("mode").getAsString()));
        waitFor(() -> "Extend".equals(((TextView) row(1).findViewById(R.id.send_text)).getText().toString()));
    }

    /** Balance → subscribe → the server's card page; the bank's confirmation arrives as a push. */
    @Test
    public void cardPageThenThePushOfTheConfirmedPayment() throws Exception {
        signIn(true);
        balance();
        click(R.id.subscription);
        assertTrue(cardPage().contains("99.00 UAH"));
        assertEquals("new", account().get("status").getAsString()); // the page alone pays nothing

        server.confirmCardPayment(PHONE, VISA, 99);
        push("NOTIFICATION_PCVS_OK");
        assertEquals("Card verified.", message());
        answer(BUTTON_POSITIVE);
        waitTop(BalanceFragment.class);
        waitFor(() -> text(R.id.paid_title).equals("Paid until"));
        assertEquals("Manage subscription", text(R.id.subscription_text));
    }

    /** Manage subscription: cards, a new default, delete, auto-pay, cancel (add card: below). */
    @Test
    public void cardsOfTheSubscriptionAreManaged() throws Exception {
        signIn(true);
        server.confirmCardPayment(PHONE, VISA, 99);
        server.confirmCardPayment(PHONE, MC, 10);
        balance();
        click(R.id.subscription);
        waitTop(SubscriptionFragment.class);
        waitFor(() -> cards().equals(VISA + " default|" + MC + "|"));

        click(row(1).findViewById(R.id.status));
        assertEquals("Make this card the default?", message());
        answer(BUTTON_POSITIVE);
        waitFor(() -> ("Card " + MC + " is now the default.").equals(message()));
        answer(BUTTON_POSITIVE);
        waitFor(() -> cards().equals(MC + " default|" + VISA + "|")); // the default first

        click(row(1).findViewById(R.id.delete));
        answer(BUTTON_POSITIVE);
        waitFor(() -> ("Card " + VISA + " deleted.").equals(message()));
        answer(BUTTON_POSITIVE);
        waitFor(() -> cards().equals(MC + " default|"));

        click(row(0).findViewById(R.id.pay));
        assertEquals("Pay 89.0 UAH from your default card?", message());
        answer(BUTTON_POSITIVE);
        waitFor(() -> "Payment request sent.".equals(message()));
        answer(BUTTON_POSITIVE);

        click(R.id.cancel_subscription);
        answer(BUTTON_POSITIVE);
        waitFor(() -> "Subscription cancelled.".equals(message()));
        answer(BUTTON_POSITIVE);
        waitTop(BalanceFragment.class);
        waitFor(() -> text(R.id.subscription_text).equals("Subscribe"));
    }

    /** SOS tab → balance → scratch code: refused, then accepted once the stand-in takes it. */
    @Test
    public void scratchCodeIsRefusedUntilTheServerTakesItThenTheBalanceChanges() throws Exception {
        signIn(true);
        open();
        click(main.findViewById(R.id.accesibility_alarm_enabled_button));
        waitTop(BalanceFragment.class);
        click(R.id.pay_scretch);
        waitTop(PaymentCodeFragment.class);
        ((EditText) view(R.id.code)).setText("KX7Q-2231");
        click(R.id.pay);
        waitFor(() -> "Wrong scratch code.".equals(message()));
        answer(BUTTON_POSITIVE);

        server.acceptScratchCode("KX7Q-2231", 150); // as printed; the app sends it lowercased
        click(R.id.pay);
        waitFor(() -> "Payment done.".equals(message()));
        answer(BUTTON_POSITIVE);
        waitTop(BalanceFragment.class);
        waitFor(() -> text(R.id.balance_text).equals("51.0 UAH")); // 150 in, 99 for the free tariff
    }

    /** Balance → its balance row → payment/history, newest first. */
    @Test
    public void paymentHistoryListsTheServersPayments() throws Exception {
        signIn(true);
        server.confirmCardPayment(PHONE, VISA, 150);
        balance();
        click(R.id.balance);
        waitTop(PaymentHistoryFragment.class);
        waitFor(() -> list().getChildCount() == 1); // the charge; a top-up has no parts to show
        assertEquals("99.0 UAH", rowTexts(row(0), R.id.account));
        assertEquals(View.GONE, view(R.id.empty_content).getVisibility());
    }

    /**
     * Nothing opens the sum dialog (no screen takes a sum), so it is shown directly, with a
     * listener as its host would set: prefilled with the sum due, digits only, again the sum due
     * (not ten times it) after an account refresh; pay and cancel close it and tell the listener.
     */
    @Test
    public void paymentSumDialogIsPrefilledAndTakesDigitsOnly() throws Exception {
        signIn(false);
        EditPaymentDialog first = sumDialog();
        List<String> told = new ArrayList<>();
        EditPaymentDialog.PaymentListener host = new EditPaymentDialog.PaymentListener() {
            @Override
            public void onPaid(double sum) {
                told.add("paid " + sum);
            }

            @Override
            public void onCancelled() {
                told.add("cancelled");
            }
        };
        first.setListener(host);
        EditText sum = first.getDialog().findViewById(R.id.sum);
        assertEquals("99", sum.getText().toString());
        sum.setText("12a5");
        assertEquals("125", sum.getText().toString());
        waitFor(() -> { // an account refresh (its presenter listens from an io thread, so until heard)
            repository().getEventBus().emit("ACTION_REFRESH_ACCOUNT");
            return sum.getText().toString().equals("99");
        });
        click(sum.getRootView().findViewById(R.id.pay));
        assertFalse(sum.isShown());
        EditPaymentDialog second = sumDialog();
        second.setListener(host);
        click(second.getDialog().findViewById(R.id.cancel));
        assertTrue(second.getDialog() == null || !second.getDialog().isShowing());
        assertEquals(Arrays.asList("paid 99.0", "cancelled"), told);
    }

    // ---- the rules they rest on ----

    /** With two buttons over the tariff: the breakdown (reached from the tariff already held) and the history row. */
    @Test
    public void extraButtonsShowInTheBreakdownAndTheHistory() throws Exception {
        signIn(true);
        for (String imei : new String[] {"356938035643801", "356938035643802", "356938035643803"}) {
            await(repository().registerButton("B" + imei, imei, null, null, "physical"));
        }
        server.confirmCardPayment(PHONE, VISA, 197);
        balance();
        String paidTo = text(R.id.paid_value);
        assertTrue(paidTo, text(R.id.paid_title).equals("Paid until") && paidTo.matches("\\d+/\\d+/\\d+"));
        assertEquals(View.GONE, view(R.id.billing).getVisibility());
        click(R.id.tarif);
        waitTop(PaymentModeFragment.class);
        waitFor(() -> list().getChildCount() == 3);
        click(row(0).findViewById(R.id.send)); // the tariff held opens the breakdown
        waitTop(BalanceDetailsFragment.class);
        assertEquals(paidTo + "|99.0 UAH|2 extra buttons|98.0 UAH|197.0 UAH", texts(R.id.paid, R.id.account, R.id.devices_title, R.id.devices, R.id.total));
        click(R.id.back);
        click(waitTop(PaymentModeFragment.class).getView().findViewById(R.id.back));
        waitTop(BalanceFragment.class);
        click(R.id.balance);
        waitTop(PaymentHistoryFragment.class);
        waitFor(() -> list().getChildCount() == 1);
        View charge = row(0); // the period's charge: tariff and buttons, so a total too
        assertEquals("2 extra buttons|98.0 UAH|197.00 UAH", rowTexts(charge, R.id.devices_title, R.id.devices, R.id.total));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.total_layout).getVisibility());
    }

    /** A pending change shows its banner, and any further tap asks to keep the tariff; cancel sends nothing. */
    @Test
    public void whilePaidAChangeWaitsForThePeriodsEnd() throws Exception {
        signIn(true);
        server.confirmCardPayment(PHONE, VISA, 99);
        balance();
        click(R.id.tarif);
        waitTop(PaymentModeFragment.class);
        waitFor(() -> list().getChildCount() == 3);
        click(row(1).findViewById(R.id.send));
        answer(BUTTON_POSITIVE);
        waitFor(() -> view(R.id.changed_tarif_layout).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.changed_tarif).matches("On \\d+/\\d+/\\d+ the tariff changes from Free to Lite\\."));
        assertEquals("free", account().get("mode").getAsString());
        click(row(2).findViewById(R.id.send));
        assertEquals("Keep the current tariff?", message());
        answer(BUTTON_NEGATIVE);
        Thread.sleep(300);
        idle();
        assertEquals("lite", account().get("next_mode").getAsString());
    }

    /** Without a tariff the SOS tab's pay button leads to the tariffs; a choice applies at once and goes on to the breakdown. */
    @Test
    public void withoutATariffTheSosTabLeadsToTheTariffsThenTheBreakdown() throws Exception {
        signIn(false);
        open();
        click(main.findViewById(R.id.accesibility_alarm_enabled_button));
        waitTop(PaymentModeFragment.class);
        waitFor(() -> list().getChildCount() == 3);
        click(row(0).findViewById(R.id.send));
        waitTop(BalanceDetailsFragment.class);
        assertNull(alert());
        assertTrue(account().get("is_set_tariff").getAsBoolean());
    }

    /** A failed payment shows its reason and leaves the account unpaid; a repeated success push shows one dialog. */
    @Test
    public void cardPageShowsAFailedCheckAndReportsSuccessOnce() throws Exception {
        signIn(true);
        balance();
        click(R.id.subscription);
        cardPage();
        push("NOTIFICATION_RPF_DCL_CRD_ISS"); // its text has the card's placeholder, not relayed
        assertEquals("Payment from card declined by the bank.", message());
        answer(BUTTON_POSITIVE);
        waitTop(BalanceFragment.class);
        assertEquals("new", account().get("status").getAsString());

        click(R.id.subscription);
        cardPage();
        server.confirmCardPayment(PHONE, VISA, 99);
        push("NOTIFICATION_PCVS_OK");
        push("NOTIFICATION_PCVS_OK");
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) shown++;
        assertEquals(1, shown);
    }

    /** A card added from the subscription screen shows there once the bank's push arrives; the default card's tick does nothing. */
    @Test
    public void aCardAddedFromTheSubscriptionShowsAfterThePush() throws Exception {
        signIn(true);
        server.confirmCardPayment(PHONE, VISA, 99);
        balance();
        click(R.id.subscription);
        waitTop(SubscriptionFragment.class);
        waitFor(() -> cards().equals(VISA + " default|"));
        click(row(0).findViewById(R.id.status));
        assertNull(alert());
        click(R.id.add_card);
        cardPage();
        server.confirmCardPayment(PHONE, MC, 10);
        push("NOTIFICATION_PCVS_OK");
        answer(BUTTON_POSITIVE);
        waitTop(SubscriptionFragment.class);
        waitFor(() -> cards().equals(VISA + " default|" + MC + "|"));
    }

    /** No payments: the history says so. */
    @Test
    public void anEmptyHistorySaysSo() throws Exception {
        signIn(false);
        balance();
        click(R.id.balance);
        waitTop(PaymentHistoryFragment.class);
        waitFor(() -> view(R.id.empty_content).getVisibility() == View.VISIBLE);
        assertEquals("No payments yet", text(R.id.empty_content_title));
    }

    // ---- helpers ----


    /** Signs in by SMS code; with tariff, the free tariff is chosen as at sign-up. */
    private void signIn(boolean tariff) throws Exception {
        login(PHONE);
        if (tariff) await(repository().setPaymentMode("free"));
    }

    /** Opens the main screen with the account as the server holds it now, as after a restart. */
    @Override
    protected MainActivity open() throws Exception {
        await(repository().requestAccountFromApi());
        return super.open();
    }

    /** Opens the main screen, its menu tab and the balance screen. */
    private void balance() throws Exception {
        open();
        click(main.findViewById(R.id.tab_other));
        click(waitTop(MenuFragment.class).getView().findViewById(R.id.balance));
        waitTop(BalanceFragment.class);
        waitFor(() -> text(R.id.tarif_name).length() > 0);
    }

    private EditPaymentDialog sumDialog() throws Exception {
        if (main == null) open();
        EditPaymentDialog dialog = new EditPaymentDialog();
        dialog.showFragment(main.getSupportFragmentManager());
        waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }

    /** The card screen's page, once loaded (its presenter listens for pushes by then). */
    private String cardPage() throws Exception {
        WebView web = waitTop(PaymentCardVerificationFragment.class).getView().findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private JsonObject account() {
        return server.snapshot(PHONE).getAsJsonObject("account");
    }

    /**
     * A push as Firebase delivers it to the app's messaging service, and the 100 ms after it, when
     * the service refreshes the account (the card screen's own refresh ends when the screen closes).
     */
    private void push(String key) {
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("loc-key", key)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }





    @Override
    protected String text(int id) {
        return ((TextView) view(id)).getText().toString().replace('\u00A0', ' ');
    }

    private String texts(int... ids) {
        return rowTexts(top().getView(), ids);
    }

    private static String rowTexts(View parent, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) parent.findViewById(id)).getText());
        return b.toString().replace('\u00A0', ' ');
    }

    private RecyclerView list() {
        RecyclerView list = view(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        return list;
    }

    private View row(int i) {
        return list().getChildAt(i);
    }

    /** Each card row as its number, with " default" on the default card. */
    private String cards() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = row(i);
            b.append(((TextView) row.findViewById(R.id.card_pan)).getText())
                    .append(row.findViewById(R.id.card_default).getVisibility() == View.VISIBLE ? " default|" : "|");
        }
        return b.toString();
    }


    /** The alert on top (not the progress dialog), or null. */
    private AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    private String message() {
        AlertDialog alert = alert();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Override
    protected void answer(int which) throws Exception {
        AlertDialog alert = alert();
        alert.getButton(which).performClick();
        idle();
        assertFalse(alert.isShowing());
    }
}
