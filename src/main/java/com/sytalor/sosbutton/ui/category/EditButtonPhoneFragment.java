/*
 * Lets the user enter a phone number and hands it to a PhoneVerificationPresenter for submission.
 * The presenter is attached in onViewCreated and detached in onDestroy, and it calls back through
 * the ShareLinkView methods. openVerification swaps in a code-entry screen for that number, and
 * onPhoneVerified passes the phone to the registered PhoneListener and asks the refreshable host
 * to refresh. The edit-mode flag from the arguments only chooses the title and hint texts. While
 * the view exists, the activity's back handler is a PhoneHostCallback, and onDestroy clears it
 * along with the listener.
 */
package com.sytalor.sosbutton.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.base.FragmentBackHandler;
import com.sytalor.sosbutton.presentation.PhoneVerificationPresenter;
import com.sytalor.sosbutton.view.ShareLinkView;

import javax.inject.Inject;

public class EditButtonPhoneFragment extends BaseFragment implements ShareLinkView {

    @BindView(R.id.phone) EditText mPhoneEditText;
    @BindView(R.id.title) TextView mTitle;

    @Inject PhoneVerificationPresenter presenter;

    /**
     * Receives the verified phone; set by whoever creates this fragment and nulled in onDestroy,
     * so no result is delivered after destruction.
     */
    private PhoneListener listener;

    /**
     * Stays false when the fragment has no arguments at all, which selects the add-phone title and
     * hint.
     */
    private boolean editMode;

    public interface PhoneListener {
        void onResult(String phone);
    }

    public void setListener(PhoneListener listener) {
        this.listener = listener;
    }

    public class PhoneHostCallback extends FragmentBackHandler {

        public PhoneHostCallback(FragmentActivity host) {
            super(host);
        }

        @Override
        public boolean handleBackPress() {
            return false;
        }
    }

    /**
     * Also reached from the verification fragment through the listener set in openVerification, so that
     * screen's result travels through here to this fragment's listener.
     */
    @Override
    public void onPhoneVerified(String phone) {
        if (listener != null) {
            listener.onResult(phone);
        }
        // Runs whether or not a listener is set, so the host is refreshed even when nobody takes
        // the result.
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @Override
    public void openVerification(String phone) {
        // The phone becomes the verification fragment's argument, which that screen uses for
        // its hint and presenter.setCode.
        EditButtonPhoneVerificationFragment fragment = EditButtonPhoneVerificationFragment.newInstance(phone);
        fragment.setListener(this::onPhoneVerified);

        replaceWithFragment(fragment);
    }

    @Override
    public String getFragmentTag() {
        return EditButtonFragment.class.getSimpleName();
    }

    public static EditButtonPhoneFragment newInstance(boolean edit) {
        Bundle bundle = new Bundle();
        // Example: newInstance(false) stores false under this key, and onViewCreated then shows
        // ADD_PHONE_TITLE with the plain phone placeholder.
        bundle.putBoolean("KEY_IS_EDIT_MODE", edit);

        EditButtonPhoneFragment fragment = new EditButtonPhoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @OnClick(R.id.back) public void onBackClick() {
        if (!isClickAllowed()) {
            return;
        }

        // Back only asks the host to refresh; with no refreshable set, the tap has no effect.
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so that presenter is already set when onViewCreated attaches it.
        getFragmentComponent().injectEditButtonPhoneFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_button_phone, container, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.setBackHandler(null);
        }

        listener = null;

        super.onDestroy();
    }

    @OnClick(R.id.send) public void onSendClicked() {
        if (!isClickAllowed()) {
            return;
        }

        // The raw field text is passed as typed; no trimming or validation happens here.
        presenter.submitPhone(mPhoneEditText.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            // A missing key inside existing arguments defaults to edit mode, whereas absent
            // arguments leave editMode false.
            editMode = getArguments().getBoolean("KEY_IS_EDIT_MODE", true);
        }

        presenter.attach(this);
        presenter.logScreenView(getActivity(), "EditButtonPhoneFragment");

        // Edit mode shows the change-phone title and new-phone hint; otherwise the add-phone title
        // and plain phone hint are shown.
        mTitle.setText(getString(editMode ? R.string.CHANGE_PHONE_TITLE : R.string.ADD_PHONE_TITLE));
        mPhoneEditText.setHint(getString(editMode ? R.string.TEXTFIELD_NEW_PHONE_PLACEHOLDER : R.string.TEXTFIELD_PHONE_PLACEHOLDER));

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.setBackHandler(new PhoneHostCallback(baseActivity));
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
