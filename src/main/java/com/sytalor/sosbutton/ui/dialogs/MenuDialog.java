/*
 * Shows a menu dialog offering edit, logout and cancel, and reports the chosen action to a host
 * listener as an int code before closing. The presenter is injected in onCreate and attached after
 * ButterKnife binds the views. Each click handler checks isClickAllowed first. onDestroyView
 * detaches the presenter and drops the listener.
 */
package com.sytalor.sosbutton.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseDialogFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.ui.sos.MenuPresenter;
import com.sytalor.sosbutton.ui.listeners.AccountListener;

public class MenuDialog extends BaseDialogFragment implements AccountListener {
    /**
     * Codes passed to onActionSelected: edit sends 1 and logout sends 2, while cancel sends
     * nothing.
     */
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_LOGOUT = 2;

    public interface MenuActionListener {
        void onActionSelected(int action);
    }

    /**
     * A plain field that is not kept in the saved state, so it is null after the system recreates
     * the dialog until setListener runs again.
     */
    private MenuActionListener listener;

    @Inject
    MenuPresenter presenter;

    public static MenuDialog newInstance() {
        return new MenuDialog();
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectMenuDialog(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_menu, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Attached like the presenters of the other dialogs, although the account it reports is
        // ignored below.
        presenter.attach(this);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        // Cleared so that the dialog keeps no reference to the host after its view is gone.
        listener = null;
        super.onDestroyView();
    }

    @OnClick(R.id.logout)
    void onLogoutClicked() {
        if (!isClickAllowed()) {
            return;
        }
        if (listener != null) {
            listener.onActionSelected(ACTION_LOGOUT);
        }
        // Dismisses even without a listener, in which case the logout choice has no effect.
        dismiss();
    }

    @OnClick(R.id.edit)
    void onEditClicked() {
        if (!isClickAllowed()) {
            return;
        }
        if (listener != null) {
            listener.onActionSelected(ACTION_EDIT);
        }
        // As with logout, the dialog closes whether or not a listener got ACTION_EDIT.
        dismiss();
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        if (!isClickAllowed()) {
            return;
        }
        // Cancel closes the dialog without calling the listener.
        dismiss();
    }

    /**
     * This dialog ignores the loaded account.
     */
    @Override
    public void onAccountLoaded(AccountSummary summary) {
    }
}
