/*
 * Menu screen showing a notification badge, the two call-centre numbers and entry points to terms,
 * notifications, balance and logout. NotificationsPresenter is attached in onViewCreated and
 * refreshed on every resume, and the ItemCountView methods showItem and showCount are how the
 * screen takes its data. Navigation goes through replaceWithFragment, and the call buttons open
 * the dialer. Logout asks for confirmation in a dialog and is then sent as a local broadcast with
 * the action "logout".
 */
package com.sytalor.sosbutton.ui.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.presentation.NotificationsPresenter;
import com.sytalor.sosbutton.view.ItemCountView;
import com.sytalor.sosbutton.utils.LocaleUtils;

public class MenuFragment extends BaseFragment implements ItemCountView {
    @BindView(R.id.header_title)
    TextView mHeaderTitle;
    @BindView(R.id.phone_support)
    TextView mPhoneSupportText;
    @BindView(R.id.phone_sos)
    TextView mPhoneSosText;
    @BindView(R.id.badge_layout)
    LinearLayout mBadgeLayout;
    @BindView(R.id.badge)
    TextView mBadge;
    /**
     * Not assigned in this class; onCreate hands the fragment to injectMenuFragment, and
     * onViewCreated, onResume and the call handlers rely on it.
     */
    NotificationsPresenter menuPresenter;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    /**
     * Account details do not appear on this screen, so the item is ignored.
     */
    @Override
    public void showItem(AccountSummary item) {

    }

    @Override
    public void showCount(int count) {
        // A count of zero or below hides the badge. The text is capped, so 3 shows "3" while 10 or
        // 12 show "9+".
        mBadgeLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mBadge.setText(count > 9 ? "9+" : count + "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectMenuFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onDestroy() {
        if (menuPresenter != null) {
            menuPresenter.detach();
        }

        super.onDestroy();
    }

    @OnClick({R.id.terms})
    public void onTermsClicked() {
        if (!isClickAllowed()) {
            return;
        }

        // The terms page gets the language from LocaleUtils as its lang query parameter.
        String url = "https://alerts.example/oferta?lang=" + LocaleUtils.getSupportedLanguage(getContext());
        // TermsFragment gets both the URL and the title, and replaceWithFragment from BaseFragment
        // performs the navigation.
        replaceWithFragment(TermsFragment.newInstance(url, getString(R.string.TITLE_TERMS)));
    }

    @OnClick({R.id.notification})
    public void onNotificationsClicked() {
        if (!isClickAllowed()) {
            return;
        }

        replaceWithFragment(NotificationsFragment.newInstance());
    }

    /**
     * ACTION_DIAL only fills in the dialer and leaves placing the call to the user, so no call
     * permission is needed. The events are logged only after startActivity returns. If no dialer
     * exists, the exception text goes to logDiagnostic instead.
     */
    @OnClick({R.id.call_sos})
    public void onCallCenterSosClicked() {
        if (!isClickAllowed()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:0445550101"));
            startActivity(intent);
            menuPresenter.logDiagnostic("cal_sos");
            menuPresenter.logEvent("cal_sos");
        } catch (Exception e) {
            menuPresenter.logDiagnostic("cal_sos e = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same flow as onCallCenterSosClicked, with the support number and the cal_spr event names.
     */
    @OnClick({R.id.call_support})
    public void onCallCenterSupportClicked() {
        if (!isClickAllowed()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:0445550102"));
            startActivity(intent);
            menuPresenter.logDiagnostic("cal_spr");
            menuPresenter.logEvent("cal_spr");
        } catch (Exception e) {
            menuPresenter.logDiagnostic("cal_spr e = " + e.toString());
            e.printStackTrace();
        }
    }

    @OnClick({R.id.balance})
    public void onBalanceClicked() {
        if (!isClickAllowed()) {
            return;
        }

        replaceWithFragment(BalanceFragment.newInstance());
    }

    @OnClick({R.id.logout})
    public void onLogoutClicked() {
        if (!isClickAllowed()) {
            return;
        }

        // Yes runs onLogoutConfirmed and Cancel only dismisses the dialog; showDialog from
        // BaseFragment displays it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.ALERT_LOGOUT));
        builder.setPositiveButton(R.string.BUTTON_YES, (dialog, which) -> {
            onLogoutConfirmed(dialog, which);
        });
        builder.setNegativeButton(R.string.BUTTON_CANCEL, (dialog, which) -> {
            dialog.dismiss();
        });
        showDialog(builder);
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        sendLogoutBroadcast();
    }

    /**
     * LocalBroadcastManager delivers only inside this process, to receivers registered with it for
     * the "logout" action; this fragment does nothing else to log out. Any exception is printed
     * and swallowed.
     */
    private void sendLogoutBroadcast() {
        try {
            Intent intent = new Intent("logout");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        menuPresenter.attach(this);
        menuPresenter.logScreenView(getActivity(), "MenuFragment");

        // Display text for the numbers that onCallCenterSosClicked and onCallCenterSupportClicked
        // dial; change both places together.
        mPhoneSupportText.setText("(044) 555 01 02");
        mPhoneSosText.setText("(044) 555 01 01");
        mHeaderTitle.setText(R.string.TEXT_TAB_OTHER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter for fresh data each time the screen returns to the front, not only
        // when it is first shown.
        menuPresenter.refresh();
    }

    @Override
    public String getFragmentTag() {
        return MenuFragment.class.getSimpleName();
    }
}
