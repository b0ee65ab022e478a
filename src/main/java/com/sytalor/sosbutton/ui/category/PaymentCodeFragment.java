/*
 * Lets the user type a payment code and submit it through CodePaymentPresenter. After the view is
 * created, the fragment binds its views, attaches to the presenter and logs the screen view.
 * Tapping pay passes the raw text of the code field to submitCode. When the presenter calls
 * showDetails, a success dialog appears whose OK button, like the back button, ends in
 * navigateBack, which refreshes the base fragment's Refreshable.
 */
package com.sytalor.sosbutton.ui.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.presentation.CodePaymentPresenter;
import com.sytalor.sosbutton.navigation.Refreshable;
import com.sytalor.sosbutton.view.ItemToggleView;

import javax.inject.Inject;

public class PaymentCodeFragment extends BaseFragment implements ItemToggleView {
  @BindView(R.id.header_title)
  TextView mHeaderTitle;
  @BindView(R.id.code)
  EditText mCodeText;

  @Inject
  CodePaymentPresenter presenter;

  private void onOkDialogClick(DialogInterface dialog, int id) {
    dialog.dismiss();
    navigateBack();
  }

  public static PaymentCodeFragment newInstance() {
    PaymentCodeFragment fragment = new PaymentCodeFragment();

    return fragment;
  }

  @Override
  public int getContainerId() {
    return R.id.container;
  }

  /**
   * Required by ItemToggleView; this screen shows no account summary, so the call does nothing.
   */
  @Override
  public void showToggleItem(AccountSummary summary) {

  }

  @Override
  public void showDetails() {
    // Dismissing the dialog with OK also triggers navigateBack through onOkDialogClick.
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(getString(R.string.ALERT_PAYMENT_LIQPAY_SUCCESS));
    builder.setPositiveButton(R.string.BUTTON_OK,
            (dialog, id) -> onOkDialogClick(dialog, id));
    showDialog(builder);
  }

  @Override
  public String getFragmentTag() {
    return PaymentCodeFragment.class.getSimpleName();
  }

  /**
   * Works on a local copy of the inherited refreshable field; nothing happens when none is set.
   */
  private void navigateBack() {
    Refreshable refreshable = this.refreshable;
    if (refreshable != null) {
      refreshable.refresh();
    }
  }

  @OnClick(R.id.back)
  public void onBackClick() {
    if (!isClickAllowed() || !isAlive()) {
      return;
    }
    navigateBack();
  }

  /* Lifecycle methods */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getFragmentComponent().injectPaymentCodeFragment(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_payment_code, container, false);
  }

  @Override
  public void onDestroy() {
    if (presenter != null) {
      presenter.detach();
    }
    super.onDestroy();
  }

  /**
   * Sends the text as typed, untrimmed and possibly empty; unlike onBackClick it does not check
   * isAlive.
   */
  @OnClick(R.id.pay)
  public void onSendClick() {
    if (!isClickAllowed()) {
      return;
    }
    presenter.submitCode(mCodeText.getText().toString());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    // Attach comes after ButterKnife.bind so any presenter callback finds the views already bound.
    presenter.attach(this);
    presenter.logScreenView(getActivity(),"PaymentCodeFragment");
    mHeaderTitle.setText(R.string.BUTTON_PAYMENT_BY_CODE);
  }
}
