/*
 * Wires presenters into fragments and dialogs. Each public inject method hands its view to a
 * private fill method. That method builds a new presenter around the repository fetched from the
 * app-level provider, then passes the view and presenter to a static helper in the view's package.
 * The only state is the provider captured at construction, so instances come solely from Builder,
 * which refuses to build without one. Nothing is cached: every injection calls getRepository again
 * and constructs a new presenter. A null repository aborts that injection with a
 * NullPointerException before the view's helper is called.
 */
package com.sytalor.sosbutton.component;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.di.FragmentModule;
import com.sytalor.sosbutton.presentation.sos.LocationDescriptionPresenter;
import com.sytalor.sosbutton.presentation.sos.SosDemoPresenter;
import com.sytalor.sosbutton.presentation.sos.SosLocationPresenter;
import com.sytalor.sosbutton.presentation.sos.TutorialPresenter;
import com.sytalor.sosbutton.presentation.AlarmStatusPresenter;
import com.sytalor.sosbutton.presentation.ButtonEditPresenter;
import com.sytalor.sosbutton.presentation.ButtonListPresenter;
import com.sytalor.sosbutton.presentation.CodeVerificationPresenter;
import com.sytalor.sosbutton.presentation.ButtonStatePresenter;
import com.sytalor.sosbutton.presentation.ButtonStatusPresenter;
import com.sytalor.sosbutton.presentation.CardListPresenter;
import com.sytalor.sosbutton.presentation.CardPaymentPresenter;
import com.sytalor.sosbutton.presentation.CodePaymentPresenter;
import com.sytalor.sosbutton.presentation.IdlePresenter;
import com.sytalor.sosbutton.presentation.NotificationListPresenter;
import com.sytalor.sosbutton.presentation.NotificationsPresenter;
import com.sytalor.sosbutton.presentation.PaymentModePresenter;
import com.sytalor.sosbutton.presentation.PhoneVerificationPresenter;
import com.sytalor.sosbutton.presentation.ShareCodePresenter;
import com.sytalor.sosbutton.presentation.SosAlarmPresenter;
import com.sytalor.sosbutton.presentation.PaymentPresenter;
import com.sytalor.sosbutton.ui.sos.EditCommentPresenter;
import com.sytalor.sosbutton.ui.sos.EditPaymentPresenter;
import com.sytalor.sosbutton.ui.sos.MenuPresenter;
import com.sytalor.sosbutton.ui.sos.ChooseButtonTypePresenter;
import com.sytalor.sosbutton.ui.auth.DemoSosCompleteFragment;
import com.sytalor.sosbutton.ui.auth.DemoSosLocationFragment;
import com.sytalor.sosbutton.ui.auth.DemoSosModeFragment;
import com.sytalor.sosbutton.ui.auth.LocationPermissionDisclaimerFragment;
import com.sytalor.sosbutton.ui.auth.DemoSosCompleteFragmentInjector;
import com.sytalor.sosbutton.ui.auth.DemoSosLocationFragmentInjector;
import com.sytalor.sosbutton.ui.auth.DemoSosModeFragmentInjector;
import com.sytalor.sosbutton.ui.auth.LocationPermissionDisclaimerFragmentInjector;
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
import com.sytalor.sosbutton.ui.category.BalanceDetailsFragmentInjector;
import com.sytalor.sosbutton.ui.category.BalanceFragmentInjector;
import com.sytalor.sosbutton.ui.category.ButtonsDetailsFragmentInjector;
import com.sytalor.sosbutton.ui.category.ButtonsFragmentInjector;
import com.sytalor.sosbutton.ui.category.EditButtonFragmentInjector;
import com.sytalor.sosbutton.ui.category.EditButtonPhoneFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.EditButtonPhoneVerificationFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.GenerateCodeFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.MenuFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.NotificationsFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.PaymentCardVerificationFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.PaymentCodeFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.PaymentHistoryFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.PaymentModeFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.SosFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.SubscriptionFragmentFieldSetter;
import com.sytalor.sosbutton.ui.category.TermsFragmentFieldSetter;
import com.sytalor.sosbutton.ui.dialogs.ChooseButtonTypeDialog;
import com.sytalor.sosbutton.ui.dialogs.EditCommentDialog;
import com.sytalor.sosbutton.ui.dialogs.EditPaymentDialog;
import com.sytalor.sosbutton.ui.dialogs.MenuDialog;
import com.sytalor.sosbutton.ui.dialogs.ChooseButtonTypeDialogFieldSetter;
import com.sytalor.sosbutton.ui.dialogs.EditCommentDialogFieldSetter;
import com.sytalor.sosbutton.ui.dialogs.EditPaymentDialogFieldSetter;
import com.sytalor.sosbutton.ui.dialogs.MenuDialogFieldSetter;
import dagger.internal.Preconditions;

/**
 * Implements every SosInjector method. An instance never changes after construction and keeps
 * nothing about the views it has filled, so one component can serve any number of injections.
 */
public final class DaggerSosComponent implements SosInjector {
  /**
   * The sole source of the repository. It is read on each provide call, not once at build time, so
   * whatever getRepository returns at the moment of injection is what the new presenter receives.
   */
  private final AppComponentProvider appComponentProvider;

  /**
   * Private, so the only path to an instance is Builder.build, which first checks that the
   * provider was supplied.
   */
  private DaggerSosComponent(AppComponentProvider appComponentProvider) {
    this.appComponentProvider = appComponentProvider;
  }

  /**
   * The returned builder must receive appComponentProvider(...) before build(). Otherwise build() throws.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Every inject method delegates to the matching fill method and discards its return value,
   * because the view is modified in place. For example, injectGenerateCodeFragment(f) passes f and
   * a newly built ShareCodePresenter to GenerateCodeFragmentFieldSetter.setPresenter.
   */
  @Override
  public void injectGenerateCodeFragment(GenerateCodeFragment GenerateCodeFragment) {
    fillGenerateCodeFragment(GenerateCodeFragment);
  }

  @Override
  public void injectPaymentHistoryFragment(PaymentHistoryFragment PaymentHistoryFragment) {
    fillPaymentHistoryFragment(PaymentHistoryFragment);
  }

  @Override
  public void injectDemoSosCompleteFragment(DemoSosCompleteFragment DemoSosCompleteFragment) {
    fillDemoSosCompleteFragment(DemoSosCompleteFragment);
  }

  /**
   * TermsFragment is paired with an IdlePresenter in fillTermsFragment.
   */
  @Override
  public void injectTermsFragment(TermsFragment TermsFragment) {
    fillTermsFragment(TermsFragment);
  }

  @Override
  public void injectDemoSosLocationFragment(DemoSosLocationFragment DemoSosLocationFragment) {
    fillDemoSosLocationFragment(DemoSosLocationFragment);
  }

  @Override
  public void injectEditPaymentDialog(EditPaymentDialog EditPaymentDialog) {
    fillEditPaymentDialog(EditPaymentDialog);
  }

  @Override
  public void injectDemoSosModeFragment(DemoSosModeFragment DemoSosModeFragment) {
    fillDemoSosModeFragment(DemoSosModeFragment);
  }

  @Override
  public void injectEditButtonFragment(EditButtonFragment EditButtonFragment) {
    fillEditButtonFragment(EditButtonFragment);
  }

  @Override
  public void injectBalanceDetailsFragment(BalanceDetailsFragment BalanceDetailsFragment) {
    fillBalanceDetailsFragment(BalanceDetailsFragment);
  }

  @Override
  public void injectPaymentCodeFragment(PaymentCodeFragment PaymentCodeFragment) {
    fillPaymentCodeFragment(PaymentCodeFragment);
  }

  /**
   * The phone editing screen and its verification screen (next) get different presenters:
   * PhoneVerificationPresenter here, CodeVerificationPresenter there.
   */
  @Override
  public void injectEditButtonPhoneFragment(EditButtonPhoneFragment EditButtonPhoneFragment) {
    fillEditButtonPhoneFragment(EditButtonPhoneFragment);
  }

  @Override
  public void injectEditButtonPhoneVerificationFragment(
      EditButtonPhoneVerificationFragment EditButtonPhoneVerificationFragment) {
    fillEditButtonPhoneVerificationFragment(EditButtonPhoneVerificationFragment);
  }

  @Override
  public void injectLocationPermissionDisclaimerFragment(
      LocationPermissionDisclaimerFragment LocationPermissionDisclaimerFragment) {
    fillLocationPermissionDisclaimerFragment(LocationPermissionDisclaimerFragment);
  }

  @Override
  public void injectEditCommentDialog(EditCommentDialog EditCommentDialog) {
    fillEditCommentDialog(EditCommentDialog);
  }

  @Override
  public void injectPaymentModeFragment(PaymentModeFragment PaymentModeFragment) {
    fillPaymentModeFragment(PaymentModeFragment);
  }

  @Override
  public void injectChooseButtonTypeDialog(ChooseButtonTypeDialog ChooseButtonTypeDialog) {
    fillChooseButtonTypeDialog(ChooseButtonTypeDialog);
  }

  @Override
  public void injectButtonsFragment(ButtonsFragment ButtonsFragment) {
    fillButtonsFragment(ButtonsFragment);
  }

  /**
   * NotificationsFragment ends up with a NotificationListPresenter. The similarly named
   * NotificationsPresenter goes to MenuFragment instead.
   */
  @Override
  public void injectNotificationsFragment(NotificationsFragment NotificationsFragment) {
    fillNotificationsFragment(NotificationsFragment);
  }

  @Override
  public void injectPaymentCardVerificationFragment(
      PaymentCardVerificationFragment PaymentCardVerificationFragment) {
    fillPaymentCardVerificationFragment(PaymentCardVerificationFragment);
  }

  /**
   * BalanceFragment is given a ButtonStatusPresenter, while BalanceDetailsFragment gets an
   * AlarmStatusPresenter.
   */
  @Override
  public void injectBalanceFragment(BalanceFragment BalanceFragment) {
    fillBalanceFragment(BalanceFragment);
  }

  @Override
  public void injectSubscriptionFragment(SubscriptionFragment SubscriptionFragment) {
    fillSubscriptionFragment(SubscriptionFragment);
  }

  @Override
  public void injectMenuDialog(MenuDialog MenuDialog) {
    fillMenuDialog(MenuDialog);
  }

  @Override
  public void injectMenuFragment(MenuFragment MenuFragment) {
    fillMenuFragment(MenuFragment);
  }

  @Override
  public void injectButtonsDetailsFragment(ButtonsDetailsFragment ButtonsDetailsFragment) {
    fillButtonsDetailsFragment(ButtonsDetailsFragment);
  }

  @Override
  public void injectSosFragment(SosFragment SosFragment) {
    fillSosFragment(SosFragment);
  }

  /**
   * Every provide method has this shape: fetch the repository, reject null with a
   * NullPointerException carrying the message, then construct. The check runs before the
   * constructor, so no presenter is ever built with a null repository. The fill method that called
   * it fails before its helper runs, which leaves the view without a new presenter.
   */
  private LocationDescriptionPresenter provideLocationDescriptionPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new LocationDescriptionPresenter(repository);
  }

  /**
   * Uses the Injector-style helper, inject(instance, presenter), rather than a FieldSetter. Both
   * styles take the view first and the presenter second. The object returned is the one passed in.
   */
  private BalanceFragment fillBalanceFragment(BalanceFragment instance) {
    BalanceFragmentInjector.inject(instance, provideButtonStatusPresenter());
    return instance;
  }

  /**
   * Consumed only by fillButtonsDetailsFragment.
   */
  private ButtonStatePresenter provideButtonStatePresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new ButtonStatePresenter(repository);
  }

  private ButtonsFragment fillButtonsFragment(ButtonsFragment instance) {
    ButtonsFragmentInjector.inject(instance, provideButtonListPresenter());
    return instance;
  }

  /**
   * Consumed only by fillButtonsFragment.
   */
  private ButtonListPresenter provideButtonListPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new ButtonListPresenter(repository);
  }

  /**
   * Consumed only by fillEditButtonPhoneVerificationFragment.
   */
  private CodeVerificationPresenter provideCodeVerificationPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new CodeVerificationPresenter(repository);
  }

  private NotificationsFragment fillNotificationsFragment(NotificationsFragment instance) {
    NotificationsFragmentFieldSetter.setPresenter(instance, provideNotificationListPresenter());
    return instance;
  }

  /**
   * Consumed only by fillMenuFragment.
   */
  private NotificationsPresenter provideNotificationsPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new NotificationsPresenter(repository);
  }

  /**
   * The presenter here is the EditCommentPresenter type from the ui.sos package, not from the
   * presentation package.
   */
  private EditCommentDialog fillEditCommentDialog(EditCommentDialog instance) {
    EditCommentDialogFieldSetter.setPresenter(instance, provideEditCommentPresenter());
    return instance;
  }

  /**
   * This card verification screen receives a CardPaymentPresenter, the only user of that type.
   */
  private PaymentCardVerificationFragment fillPaymentCardVerificationFragment(
      PaymentCardVerificationFragment instance) {
    PaymentCardVerificationFragmentFieldSetter.setPresenter(instance, provideCardPaymentPresenter());
    return instance;
  }

  private CardPaymentPresenter provideCardPaymentPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new CardPaymentPresenter(repository);
  }

  /**
   * Consumed only by fillDemoSosCompleteFragment.
   */
  private TutorialPresenter provideTutorialPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new TutorialPresenter(repository);
  }

  private BalanceDetailsFragment fillBalanceDetailsFragment(BalanceDetailsFragment instance) {
    BalanceDetailsFragmentInjector.inject(instance, provideAlarmStatusPresenter());
    return instance;
  }

  private ChooseButtonTypePresenter provideChooseButtonTypePresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new ChooseButtonTypePresenter(repository);
  }

  /**
   * Consumed only by fillBalanceDetailsFragment.
   */
  private AlarmStatusPresenter provideAlarmStatusPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new AlarmStatusPresenter(repository);
  }

  /**
   * SosFragment receives a SosAlarmPresenter through its FieldSetter.
   */
  private SosFragment fillSosFragment(SosFragment instance) {
    SosFragmentFieldSetter.setPresenter(instance, provideSosAlarmPresenter());
    return instance;
  }

  private TermsFragment fillTermsFragment(TermsFragment instance) {
    TermsFragmentFieldSetter.setPresenter(instance, provideIdlePresenter());
    return instance;
  }

  /**
   * Consumed only by fillPaymentHistoryFragment.
   */
  private CardListPresenter provideCardListPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new CardListPresenter(repository);
  }

  /**
   * EditPaymentDialog gets the EditPaymentPresenter type from the ui.sos package.
   */
  private EditPaymentDialog fillEditPaymentDialog(EditPaymentDialog instance) {
    EditPaymentDialogFieldSetter.setPresenter(instance, provideEditPaymentPresenter());
    return instance;
  }

  private NotificationListPresenter provideNotificationListPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new NotificationListPresenter(repository);
  }

  /**
   * Consumed only by fillEditButtonFragment.
   */
  private ButtonEditPresenter provideButtonEditPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new ButtonEditPresenter(repository);
  }

  /**
   * Consumed only by fillPaymentModeFragment.
   */
  private PaymentModePresenter providePaymentModePresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new PaymentModePresenter(repository);
  }

  /**
   * Consumed only by fillDemoSosModeFragment.
   */
  private SosDemoPresenter provideSosDemoPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new SosDemoPresenter(repository);
  }

  /**
   * SubscriptionFragment receives a PaymentPresenter, and no other view uses that type.
   */
  private SubscriptionFragment fillSubscriptionFragment(SubscriptionFragment instance) {
    SubscriptionFragmentFieldSetter.setPresenter(instance, providePaymentPresenter());
    return instance;
  }

  private PaymentPresenter providePaymentPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new PaymentPresenter(repository);
  }

  /**
   * MenuDialog receives a MenuPresenter, not the NotificationsPresenter used by MenuFragment. Swapping
   * it requires MenuDialogFieldSetter to accept the other type.
   */
  private MenuDialog fillMenuDialog(MenuDialog instance) {
    MenuDialogFieldSetter.setPresenter(instance, provideMenuPresenter());
    return instance;
  }

  private PaymentModeFragment fillPaymentModeFragment(PaymentModeFragment instance) {
    PaymentModeFragmentFieldSetter.setPresenter(instance, providePaymentModePresenter());
    return instance;
  }

  private MenuFragment fillMenuFragment(MenuFragment instance) {
    MenuFragmentFieldSetter.setPresenter(instance, provideNotificationsPresenter());
    return instance;
  }

  /**
   * Uses the Injector-style helper, like the other button and balance screens.
   */
  private EditButtonFragment fillEditButtonFragment(EditButtonFragment instance) {
    EditButtonFragmentInjector.inject(instance, provideButtonEditPresenter());
    return instance;
  }

  /**
   * The payment code screen receives a CodePaymentPresenter.
   */
  private PaymentCodeFragment fillPaymentCodeFragment(PaymentCodeFragment instance) {
    PaymentCodeFragmentFieldSetter.setPresenter(instance, provideCodePaymentPresenter());
    return instance;
  }

  private ButtonsDetailsFragment fillButtonsDetailsFragment(ButtonsDetailsFragment instance) {
    ButtonsDetailsFragmentInjector.inject(instance, provideButtonStatePresenter());
    return instance;
  }

  /**
   * Consumed only by fillGenerateCodeFragment.
   */
  private ShareCodePresenter provideShareCodePresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new ShareCodePresenter(repository);
  }

  /**
   * Consumed only by fillBalanceFragment.
   */
  private ButtonStatusPresenter provideButtonStatusPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new ButtonStatusPresenter(repository);
  }

  /**
   * Consumed only by fillTermsFragment.
   */
  private IdlePresenter provideIdlePresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new IdlePresenter(repository);
  }

  /**
   * The three demo screens and the location disclaimer all use Injector-style helpers from the
   * ui.auth package.
   */
  private DemoSosModeFragment fillDemoSosModeFragment(DemoSosModeFragment instance) {
    DemoSosModeFragmentInjector.inject(instance, provideSosDemoPresenter());
    return instance;
  }

  /**
   * Consumed only by fillPaymentCodeFragment.
   */
  private CodePaymentPresenter provideCodePaymentPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new CodePaymentPresenter(repository);
  }

  private EditButtonPhoneVerificationFragment fillEditButtonPhoneVerificationFragment(
      EditButtonPhoneVerificationFragment instance) {
    EditButtonPhoneVerificationFragmentFieldSetter.setPresenter(instance, provideCodeVerificationPresenter());
    return instance;
  }

  private EditButtonPhoneFragment fillEditButtonPhoneFragment(EditButtonPhoneFragment instance) {
    EditButtonPhoneFragmentFieldSetter.setPresenter(instance, providePhoneVerificationPresenter());
    return instance;
  }

  /**
   * Consumed only by fillEditButtonPhoneFragment.
   */
  private PhoneVerificationPresenter providePhoneVerificationPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new PhoneVerificationPresenter(repository);
  }

  /**
   * Consumed only by fillDemoSosLocationFragment.
   */
  private SosLocationPresenter provideSosLocationPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new SosLocationPresenter(repository);
  }

  /**
   * Consumed only by fillEditCommentDialog.
   */
  private EditCommentPresenter provideEditCommentPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new EditCommentPresenter(repository);
  }

  /**
   * ChooseButtonTypeDialog receives a ChooseButtonTypePresenter.
   */
  private ChooseButtonTypeDialog fillChooseButtonTypeDialog(ChooseButtonTypeDialog instance) {
    ChooseButtonTypeDialogFieldSetter.setPresenter(instance, provideChooseButtonTypePresenter());
    return instance;
  }

  /**
   * Consumed only by fillSosFragment.
   */
  private SosAlarmPresenter provideSosAlarmPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new SosAlarmPresenter(repository);
  }

  /**
   * Consumed only by fillMenuDialog.
   */
  private MenuPresenter provideMenuPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new MenuPresenter(repository);
  }

  /**
   * The payment history screen is given a CardListPresenter.
   */
  private PaymentHistoryFragment fillPaymentHistoryFragment(PaymentHistoryFragment instance) {
    PaymentHistoryFragmentFieldSetter.setPresenter(instance, provideCardListPresenter());
    return instance;
  }

  private GenerateCodeFragment fillGenerateCodeFragment(GenerateCodeFragment instance) {
    GenerateCodeFragmentFieldSetter.setPresenter(instance, provideShareCodePresenter());
    return instance;
  }

  /**
   * The location permission disclaimer receives a LocationDescriptionPresenter.
   */
  private LocationPermissionDisclaimerFragment fillLocationPermissionDisclaimerFragment(
      LocationPermissionDisclaimerFragment instance) {
    LocationPermissionDisclaimerFragmentInjector.inject(instance, provideLocationDescriptionPresenter());
    return instance;
  }

  private DemoSosLocationFragment fillDemoSosLocationFragment(DemoSosLocationFragment instance) {
    DemoSosLocationFragmentInjector.inject(instance, provideSosLocationPresenter());
    return instance;
  }

  /**
   * The last demo screen receives a TutorialPresenter.
   */
  private DemoSosCompleteFragment fillDemoSosCompleteFragment(DemoSosCompleteFragment instance) {
    DemoSosCompleteFragmentInjector.inject(instance, provideTutorialPresenter());
    return instance;
  }

  /**
   * Consumed only by fillEditPaymentDialog.
   */
  private EditPaymentPresenter provideEditPaymentPresenter() {
    SosRepository repository = appComponentProvider.getRepository();
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
    return new EditPaymentPresenter(repository);
  }

  /**
   * Collects the provider before building. A builder is not reset by build, so calling build again
   * yields a second component that shares the same provider.
   */
  public static final class Builder {
    /**
     * Stays null until appComponentProvider(...) is called. The setter never stores null.
     */
    private AppComponentProvider appComponentProvider;

    private Builder() {
    }

    /**
     * A null argument throws a NullPointerException here rather than later in build. Calling this
     * twice keeps the last provider.
     */
    public Builder appComponentProvider(AppComponentProvider appComponentProvider) {
      this.appComponentProvider = Preconditions.checkNotNull(appComponentProvider);
      return this;
    }

    /**
     * Only a null check runs. Nothing from module reaches the built component, whose presenters
     * all come from the provider's repository.
     */
    @Deprecated
    public Builder addLegacyModule(FragmentModule module) {
      Preconditions.checkNotNull(module);
      return this;
    }

    public SosInjector build() {
      // Throws IllegalStateException if appComponentProvider(...) was never called. So a component can never
      // exist without a provider.
      Preconditions.checkBuilderRequirement(appComponentProvider, AppComponentProvider.class);
      // The provider reference is copied into the component. Later setter calls on this builder do
      // not affect components already built.
      return new DaggerSosComponent(appComponentProvider);
    }
  }
}
