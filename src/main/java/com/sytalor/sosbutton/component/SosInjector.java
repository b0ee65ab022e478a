/*
 * Declares one injection entry point for each fragment or dialog that needs a presenter,
 * implemented by DaggerSosComponent. Each method takes a view the caller already created and fills
 * it in place, returning nothing. Adding a screen means adding a method here and a matching fill
 * method in the implementation, which chooses the presenter type.
 */
package com.sytalor.sosbutton.component;

import com.sytalor.sosbutton.ui.auth.DemoSosCompleteFragment;
import com.sytalor.sosbutton.ui.auth.DemoSosLocationFragment;
import com.sytalor.sosbutton.ui.auth.DemoSosModeFragment;
import com.sytalor.sosbutton.ui.auth.LocationPermissionDisclaimerFragment;
import com.sytalor.sosbutton.ui.category.BalanceDetailsFragment;
import com.sytalor.sosbutton.ui.category.BalanceFragment;
import com.sytalor.sosbutton.ui.category.ButtonsDetailsFragment;
import com.sytalor.sosbutton.ui.category.ButtonsFragment;
import com.sytalor.sosbutton.ui.category.EditButtonFragment;
import com.sytalor.sosbutton.ui.category.EditButtonPhoneFragment;
import com.sytalor.sosbutton.ui.category.EditButtonPhoneVerificationFragment;
import com.sytalor.sosbutton.ui.category.GenerateCodeFragment;
import com.sytalor.sosbutton.ui.category.MenuFragment;
import com.sytalor.sosbutton.ui.category.NotificationsFragment;
import com.sytalor.sosbutton.ui.category.PaymentCardVerificationFragment;
import com.sytalor.sosbutton.ui.category.PaymentCodeFragment;
import com.sytalor.sosbutton.ui.category.PaymentHistoryFragment;
import com.sytalor.sosbutton.ui.category.PaymentModeFragment;
import com.sytalor.sosbutton.ui.category.SosFragment;
import com.sytalor.sosbutton.ui.category.SubscriptionFragment;
import com.sytalor.sosbutton.ui.category.TermsFragment;
import com.sytalor.sosbutton.ui.dialogs.ChooseButtonTypeDialog;
import com.sytalor.sosbutton.ui.dialogs.EditCommentDialog;
import com.sytalor.sosbutton.ui.dialogs.EditPaymentDialog;
import com.sytalor.sosbutton.ui.dialogs.MenuDialog;

/**
 * Builder.build returns this interface type, so callers reach the component only through these
 * methods.
 */
public interface SosInjector {

  /**
   * Every method takes exactly one view of a concrete class, so a view must be passed to the
   * method written for its class.
   */
  void injectGenerateCodeFragment(GenerateCodeFragment GenerateCodeFragment);

  void injectPaymentHistoryFragment(PaymentHistoryFragment PaymentHistoryFragment);

  void injectDemoSosCompleteFragment(DemoSosCompleteFragment DemoSosCompleteFragment);

  void injectTermsFragment(TermsFragment TermsFragment);

  void injectDemoSosLocationFragment(DemoSosLocationFragment DemoSosLocationFragment);

  void injectEditPaymentDialog(EditPaymentDialog EditPaymentDialog);

  void injectDemoSosModeFragment(DemoSosModeFragment DemoSosModeFragment);

  void injectEditButtonFragment(EditButtonFragment EditButtonFragment);

  void injectBalanceDetailsFragment(BalanceDetailsFragment BalanceDetailsFragment);

  void injectPaymentCodeFragment(PaymentCodeFragment PaymentCodeFragment);

  void injectEditButtonPhoneFragment(EditButtonPhoneFragment EditButtonPhoneFragment);

  /**
   * The phone editing screen and its verification step have separate methods and receive different
   * presenter types.
   */
  void injectEditButtonPhoneVerificationFragment(
      EditButtonPhoneVerificationFragment EditButtonPhoneVerificationFragment);

  void injectLocationPermissionDisclaimerFragment(
      LocationPermissionDisclaimerFragment LocationPermissionDisclaimerFragment);

  void injectEditCommentDialog(EditCommentDialog EditCommentDialog);

  void injectPaymentModeFragment(PaymentModeFragment PaymentModeFragment);

  void injectChooseButtonTypeDialog(ChooseButtonTypeDialog ChooseButtonTypeDialog);

  void injectButtonsFragment(ButtonsFragment ButtonsFragment);

  void injectNotificationsFragment(NotificationsFragment NotificationsFragment);

  void injectPaymentCardVerificationFragment(
      PaymentCardVerificationFragment PaymentCardVerificationFragment);

  void injectBalanceFragment(BalanceFragment BalanceFragment);

  void injectSubscriptionFragment(SubscriptionFragment SubscriptionFragment);

  /**
   * MenuDialog and MenuFragment (next) have separate methods and are given different presenters,
   * MenuPresenter and NotificationsPresenter.
   */
  void injectMenuDialog(MenuDialog MenuDialog);

  void injectMenuFragment(MenuFragment MenuFragment);

  void injectButtonsDetailsFragment(ButtonsDetailsFragment ButtonsDetailsFragment);

  /**
   * The implementation gives SosFragment a newly built SosAlarmPresenter on each call.
   */
  void injectSosFragment(SosFragment SosFragment);
}
