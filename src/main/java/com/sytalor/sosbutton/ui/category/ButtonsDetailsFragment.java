/*
 * Shows the details of one SOS button: type, status, battery, names, extra info, avatar photo, the
 * account's security departure count and any pending tariff change. newInstance stores the button
 * id in the arguments, onViewCreated reads it back and binds the presenter to the fragment for
 * that id, onResume refreshes the presenter, and the account and device arrive together through
 * showItemRoute. The edit action opens EditButtonFragment with the presenter's current index and
 * active flag.
 */
package com.sytalor.sosbutton.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.presentation.ButtonStatePresenter;
import com.sytalor.sosbutton.view.ItemRouteView;
import com.sytalor.sosbutton.utils.FormatUtils;

public class ButtonsDetailsFragment extends BaseFragment implements ItemRouteView {

    /**
     * The id goes under "KEY_BUTTON_ID", the same key onViewCreated reads, so it stays with the
     * fragment's arguments if the fragment is re-created.
     */
    public static ButtonsDetailsFragment newInstance(int buttonId) {
        Bundle args = new Bundle();
        args.putInt("KEY_BUTTON_ID", buttonId);
        ButtonsDetailsFragment fragment = new ButtonsDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.security_departures_count_text)
    TextView mSecurityDeparturesCount;

    @BindView(R.id.button_status)
    TextView mStatus;

    @BindView(R.id.button_type)
    TextView mButtonType;

    @BindView(R.id.device_name)
    TextView mDeviceName;

    @BindView(R.id.device_name_layout)
    LinearLayout mDeviceNameLayout;

    @BindView(R.id.button_info)
    TextView mButtonInfo;

    @BindView(R.id.button_info_layout)
    LinearLayout mButtonInfoLayout;

    @BindView(R.id.name)
    TextView mName;

    @BindView(R.id.battery_layout)
    LinearLayout mBatteryLayout;

    @BindView(R.id.battery)
    TextView mBattery;

    @BindView(R.id.avatar)
    ImageView mAvatar;

    @BindView(R.id.changed_tarif_layout)
    LinearLayout mChangedTarifLayout;

    @BindView(R.id.changed_tarif)
    TextView mChangedTarif;

    @Inject
    ButtonStatePresenter presenter;

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public String getFragmentTag() {
        return ButtonsDetailsFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectButtonsDetailsFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_button_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // -1 stays when arguments are missing or lack the key, and is then passed to the presenter
        // unchanged.
        int index = -1;
        Bundle bundle = getArguments();
        if (null != bundle) {
            index = bundle.getInt("KEY_BUTTON_ID", index);
        }

        presenter.bind(this, index);
        presenter.logScreenView(getActivity(), "ButtonsDetailsFragment");
    }

    /**
     * Same banner rule as the balance screen: shown only while the mode is changing, filled with
     * the paid-to date (empty if null), the current mode name and the next mode name.
     */
    private void updateStatus(AccountSummary details) {
        boolean isChanged = details.isModeChanging();
        mChangedTarifLayout.setVisibility(isChanged ? View.VISIBLE : View.GONE);
        if (isChanged) {
            mChangedTarif.setText(String.format(getContext().getString(R.string.TITLE_TARIF_WILL_BE_CHANGED),
                    details.paidToDate == null ? "" : details.paidToDate,
                    FormatUtils.getModeName(getContext(), details.mode),
                    FormatUtils.getModeName(getContext(), details.nextMode)
            ));
        }
    }

    @Override
    public void showItemRoute(AccountSummary account, DeviceView item) {
        try {
            // The banner is updated before the null check, so a null device still refreshes the
            // tariff-change text while leaving every device view as it was.
            updateStatus(account);

            if (item == null) return;

            boolean isVirtual = item.isVirtual;
            // virtual buttons carry their own status flag, physical ones derive it from the battery value
            boolean accessTokenStatus = isVirtual ? item.accessTokenStatus : item.battery > 0;
            // For example, a physical button with battery 57 shows "57%" and a green active
            // status, while battery 0 gives a red inactive status; for a virtual button the
            // battery text is still set but its row is hidden.
            mBatteryLayout.setVisibility(isVirtual ? View.GONE : View.VISIBLE);
            mBattery.setText(item.battery + "%");
            mSecurityDeparturesCount.setText(account.securityDeparturesCount + "");

            mButtonType.setText(getContext().getString(isVirtual ? R.string.TEXT_BUTTON_TYPE_VIRTUAL : R.string.TEXT_BUTTON_TYPE_PHYSICAL));
            mDeviceName.setText(item.displayName);
            mButtonInfo.setText(item.additionalInfo);
            mStatus.setTextColor(getContext().getResources().getColor(accessTokenStatus ? R.color.green_100 : R.color.red_200));
            mStatus.setText(getContext().getString(accessTokenStatus ? R.string.TEXT_STATUS_ACTIVE : R.string.TEXT_STATUS_INACTIVE));
            mName.setText(item.name);
            // The display-name and extra-info rows are hidden when the value is null or empty,
            // while their text views are filled either way.
            mDeviceNameLayout.setVisibility(item.displayName != null && item.displayName.length() > 0 ? View.VISIBLE : View.GONE);
            mButtonInfoLayout.setVisibility(item.additionalInfo != null && item.additionalInfo.length() > 0 ? View.VISIBLE : View.GONE);

            RequestOptions requestOptions = new RequestOptions();
            // Glide loads photoUrl into the avatar using default request options.
            Glide
                    .with(getContext())
                    .load(item.photoUrl)
                    .apply(requestOptions)
                    .into(mAvatar);

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown anywhere in the block is printed and swallowed,
            // so views set before the failure keep their new values and the rest keep their old
            // ones.
            e.printStackTrace();
        }
    }

    @OnClick(R.id.edit)
    public void onEditClicked() {
        if (!isClickAllowed()) return;
        // Index and active flag come from the presenter rather than from the fragment arguments.
        EditButtonFragment edit = EditButtonFragment.newInstance(presenter.getButtonIndex(), presenter.isButtonActive());
        replaceWithFragment(edit);
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        if (!isClickAllowed()) return;
        // Back does no navigation here; it only refreshes the refreshable when one is set and the
        // fragment is alive.
        if (!isAlive()) return;
        if (null != refreshable) {
            refreshable.refresh();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refresh();
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.detach();
        }

        super.onDestroy();
    }

}
