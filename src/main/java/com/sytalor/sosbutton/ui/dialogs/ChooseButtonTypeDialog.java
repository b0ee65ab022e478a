/*
 * Shows a dialog in which the user picks a virtual or a physical button, reports the pick to a
 * host listener and then closes. The presenter is injected in onCreate and attached once
 * ButterKnife has bound the views, and it calls back onSessionLoaded to fill the cost hint and to
 * show or hide it. Every click handler first checks isClickAllowed and does nothing when that
 * returns false. onDestroyView detaches the presenter and drops the listener.
 */
package com.sytalor.sosbutton.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseDialogFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.ui.sos.ChooseButtonTypePresenter;
import com.sytalor.sosbutton.ui.listeners.SessionListener;

public class ChooseButtonTypeDialog extends BaseDialogFragment implements SessionListener {

    public interface ButtonTypeListener {
        void onTypeSelected(String type);
    }

    /**
     * Host callback set through setListener. It is a plain field that is not kept in the saved
     * state, so a dialog the system recreates reports no pick until setListener is called again.
     */
    private ButtonTypeListener listener;

    @Inject
    ChooseButtonTypePresenter presenter;

    @BindView(R.id.hint)
    TextView mHint;

    public static ChooseButtonTypeDialog newInstance() {
        return new ChooseButtonTypeDialog();
    }

    public void setListener(ButtonTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onViewCreated calls presenter.attach.
        getFragmentComponent().injectChooseButtonTypeDialog(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_choose_button_type, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Attach runs after ButterKnife.bind, so mHint is already bound by the time
        // onSessionLoaded can run.
        presenter.attach(this);
    }

    @Override
    public void onDestroyView() {
        // The null check keeps teardown from throwing when injection never set the presenter.
        if (presenter != null) {
            presenter.detach();
        }
        // Cleared so that the dialog holds no reference to the host after its view is gone.
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onSessionLoaded(AccountSummary summary, SosConfig config) {
        // The hint shows only once a device is stored, and its text uses config.economAddDevice.
        int deviceCount = presenter.getDeviceCount();
        mHint.setVisibility(deviceCount > 0 ? View.VISIBLE : View.GONE);
        mHint.setText(String.format(getContext().getString(R.string.TEXT_EXPLAIN_COST_ADD_DEVICE),
                String.valueOf(config.economAddDevice)));
    }

    @OnClick(R.id.virtual)
    void onVirtualClicked() {
        if (!isClickAllowed()) {
            return;
        }
        if (listener != null){
            // The type is passed as the literal string "virtual". The dialog closes whether or not
            // a listener is set.
            listener.onTypeSelected("virtual");
        }
        dismiss();
    }

    @OnClick(R.id.physical)
    void onPhysicalClicked() {
        if (!isClickAllowed()) {
            return;
        }
        if (listener != null){
            // The type is passed as the literal string "physical". As with virtual, the dialog
            // closes even when no listener is set.
            listener.onTypeSelected("physical");
        }
        dismiss();
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        if (!isClickAllowed()) {
            return;
        }
        // Cancel closes the dialog without calling the listener, so the host gets no callback at
        // all.
        dismiss();
    }
}
