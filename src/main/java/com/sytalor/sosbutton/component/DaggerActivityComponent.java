/*
 * Builds the activity-level dependency graph. A Builder takes an AppComponentProvider, and each
 * public inject overload hands the activity to a private injectX helper. That helper calls the
 * activity's Injector class with a presenter from the matching getXFactory method. The repository
 * is null-checked before any presenter is built, so a provider returning null makes inject throw
 * NullPointerException before the Injector is reached. The provider is the only state held, so
 * inject calls may come in any order, and build() needs appComponent(...) to have been called
 * first.
 */
package com.sytalor.sosbutton.component;

import com.sytalor.sosbutton.di.ActivityModule;
import com.sytalor.sosbutton.presenter.SplashPresenter;
import com.sytalor.sosbutton.presenter.SplashPresenterFactory;
import com.sytalor.sosbutton.presenter.ControlPresenter;
import com.sytalor.sosbutton.presenter.HomePresenter;
import com.sytalor.sosbutton.presentation.sos.AvatarPresenter;
import com.sytalor.sosbutton.presentation.sos.LoginCodePresenter;
import com.sytalor.sosbutton.presentation.sos.ChoosePaymentModePresenter;
import com.sytalor.sosbutton.presentation.sos.PhoneNumberPresenter;
import com.sytalor.sosbutton.presentation.sos.PhonePresenter;
import com.sytalor.sosbutton.presentation.sos.PlaceholderPresenter;
import com.sytalor.sosbutton.presentation.sos.SosEnabledPresenter;
import com.sytalor.sosbutton.presentation.sos.VerificationCodePresenter;
import com.sytalor.sosbutton.presentation.sos.VerificationPresenter;
import com.sytalor.sosbutton.ui.auth.AddButtonPhoneActivity;
import com.sytalor.sosbutton.ui.auth.AddButtonPhoneActivityInjector;
import com.sytalor.sosbutton.ui.auth.AddButtonPhoneVerificationActivity;
import com.sytalor.sosbutton.ui.auth.AddButtonPhoneVerificationActivityInjector;
import com.sytalor.sosbutton.ui.auth.ChoosePaymentModeActivity;
import com.sytalor.sosbutton.ui.auth.ChoosePaymentModeActivityInjector;
import com.sytalor.sosbutton.ui.auth.CreateButtonActivity;
import com.sytalor.sosbutton.ui.auth.CreateButtonActivityInjector;
import com.sytalor.sosbutton.ui.auth.DemoSosActivity;
import com.sytalor.sosbutton.ui.auth.DemoSosActivityInjector;
import com.sytalor.sosbutton.ui.auth.LoginActivity;
import com.sytalor.sosbutton.ui.auth.LoginActivityInjector;
import com.sytalor.sosbutton.ui.auth.LoginCodeActivity;
import com.sytalor.sosbutton.ui.auth.LoginCodeActivityInjector;
import com.sytalor.sosbutton.ui.auth.TermsActivity;
import com.sytalor.sosbutton.ui.auth.TermsActivityInjector;
import com.sytalor.sosbutton.ui.auth.VerificationActivity;
import com.sytalor.sosbutton.ui.auth.VerificationActivityInjector;
import com.sytalor.sosbutton.ui.main.MainActivity;
import com.sytalor.sosbutton.ui.main.MainActivityInjector;
import com.sytalor.sosbutton.ui.main.OnboardingActivity;
import com.sytalor.sosbutton.ui.main.OnboardingActivityInjector;
import com.sytalor.sosbutton.ui.main.SplashActivity;
import com.sytalor.sosbutton.ui.main.SplashActivityInjector;

/**
 * Activity-level component. Every inject call builds a new presenter, so injecting the same
 * activity twice gives it a second presenter. Every presenter receives whatever
 * appComponentProvider.getRepository() returns at that moment.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Set once by the constructor from the Builder, which has already rejected null, and never
   * reassigned.
   */
  private final AppComponentProvider appComponentProvider;

  /**
   * Private so that instances come only from Builder.build(), which guarantees a non-null
   * provider.
   */
  private DaggerActivityComponent(AppComponentProvider appComponentProviderParam) {
    this.appComponentProvider = appComponentProviderParam;
  }

  /**
   * Returns a fresh, empty Builder on each call; appComponent(...) must be set on it before
   * build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each public inject overload only forwards to the private helper for the same activity type,
   * and the instance that helper returns is discarded.
   */
  @Override
  public void inject(AddButtonPhoneVerificationActivity addButtonPhoneVerificationActivity) {
    injectAddButtonPhoneVerificationActivity(addButtonPhoneVerificationActivity);
  }

  @Override
  public void inject(DemoSosActivity demoSosActivity) {
    injectDemoSosActivity(demoSosActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(CreateButtonActivity createButtonActivity) {
    injectCreateButtonActivity(createButtonActivity);
  }

  @Override
  public void inject(TermsActivity termsActivity) {
    injectTermsActivity(termsActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(VerificationActivity verificationActivity) {
    injectVerificationActivity(verificationActivity);
  }

  @Override
  public void inject(AddButtonPhoneActivity addButtonPhoneActivity) {
    injectAddButtonPhoneActivity(addButtonPhoneActivity);
  }

  @Override
  public void inject(OnboardingActivity onboardingActivity) {
    injectOnboardingActivity(onboardingActivity);
  }

  @Override
  public void inject(ChoosePaymentModeActivity choosePaymentModeActivity) {
    injectChoosePaymentModeActivity(choosePaymentModeActivity);
  }

  @Override
  public void inject(LoginCodeActivity loginCodeActivity) {
    injectLoginCodeActivity(loginCodeActivity);
  }

  /**
   * Each injectX helper asks its getXFactory method for a presenter and passes it, together with
   * the activity, to the static method of that activity's Injector class, then returns the same
   * activity instance. If the repository is null, the NullPointerException comes from the getter,
   * so the Injector is never called.
   */
  private AddButtonPhoneActivity injectAddButtonPhoneActivity(
      AddButtonPhoneActivity instance) {
    AddButtonPhoneActivityInjector.inject(instance, getAddButtonPhoneFactory());
    return instance;
  }

  private AddButtonPhoneVerificationActivity injectAddButtonPhoneVerificationActivity(
      AddButtonPhoneVerificationActivity instance) {
    AddButtonPhoneVerificationActivityInjector.inject(instance, getAddButtonPhoneVerificationFactory());
    return instance;
  }

  private ChoosePaymentModeActivity injectChoosePaymentModeActivity(
      ChoosePaymentModeActivity instance) {
    ChoosePaymentModeActivityInjector.inject(instance, getChoosePaymentModeFactory());
    return instance;
  }

  private CreateButtonActivity injectCreateButtonActivity(
      CreateButtonActivity instance) {
    CreateButtonActivityInjector.inject(instance, getCreateButtonFactory());
    return instance;
  }

  private DemoSosActivity injectDemoSosActivity(DemoSosActivity instance) {
    DemoSosActivityInjector.inject(instance, getDemoSosFactory());
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivityInjector.inject(instance, getLoginFactory());
    return instance;
  }

  private LoginCodeActivity injectLoginCodeActivity(LoginCodeActivity instance) {
    LoginCodeActivityInjector.inject(instance, getLoginCodeFactory());
    return instance;
  }

  /**
   * MainActivity, OnboardingActivity and SplashActivity go through an injectPresenter method on
   * their Injector, while the other nine activities use an inject method.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivityInjector.injectPresenter(instance, getMainFactory());
    return instance;
  }

  private OnboardingActivity injectOnboardingActivity(OnboardingActivity instance) {
    OnboardingActivityInjector.injectPresenter(instance, getOnboardingFactory());
    return instance;
  }

  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivityInjector.injectPresenter(instance, getSplashFactory());
    return instance;
  }

  private TermsActivity injectTermsActivity(TermsActivity instance) {
    TermsActivityInjector.inject(instance, getTermsFactory());
    return instance;
  }

  private VerificationActivity injectVerificationActivity(VerificationActivity instance) {
    VerificationActivityInjector.inject(instance, getVerificationFactory());
    return instance;
  }

  /**
   * Despite the Factory suffix, each of these methods returns a new presenter instance. It also
   * calls getRepository() again on every call.
   */
  private HomePresenter getMainFactory() {
    // The getter names follow the activity, not the presenter class, so MainActivity gets a
    // HomePresenter. checkNotNull throws NullPointerException with the given message when
    // getRepository returns null, so no presenter is built on a null repository.
    return new HomePresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * OnboardingActivity gets a ControlPresenter.
   */
  private ControlPresenter getOnboardingFactory() {
    return new ControlPresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * The splash presenter is the only one built through SplashPresenterFactory.create; all the
   * others use a constructor.
   */
  private SplashPresenter getSplashFactory() {
    // The same null check runs before the repository reaches create, so create never receives null
    // from here.
    return SplashPresenterFactory.create(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * TermsActivity gets a PlaceholderPresenter.
   */
  private PlaceholderPresenter getTermsFactory() {
    return new PlaceholderPresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * LoginActivity gets a PhonePresenter, and LoginCodeActivity gets its own LoginCodePresenter
   * below, so these two screens never share a presenter object.
   */
  private PhonePresenter getLoginFactory() {
    return new PhonePresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  private LoginCodePresenter getLoginCodeFactory() {
    return new LoginCodePresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * VerificationActivity gets a VerificationPresenter, which is a different class from the
   * VerificationCodePresenter given to AddButtonPhoneVerificationActivity.
   */
  private VerificationPresenter getVerificationFactory() {
    return new VerificationPresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * CreateButtonActivity gets an AvatarPresenter.
   */
  private AvatarPresenter getCreateButtonFactory() {
    return new AvatarPresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * DemoSosActivity gets a SosEnabledPresenter.
   */
  private SosEnabledPresenter getDemoSosFactory() {
    return new SosEnabledPresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * AddButtonPhoneActivity gets a PhoneNumberPresenter, not the PhonePresenter used by
   * LoginActivity.
   */
  private PhoneNumberPresenter getAddButtonPhoneFactory() {
    return new PhoneNumberPresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  private VerificationCodePresenter getAddButtonPhoneVerificationFactory() {
    return new VerificationCodePresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  private ChoosePaymentModePresenter getChoosePaymentModeFactory() {
    return new ChoosePaymentModePresenter(dagger.internal.Preconditions.checkNotNull(appComponentProvider.getRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Holds the provider until build(). Nothing is reset after building, so one Builder can be built
   * more than once, and each build returns a separate component holding the same provider.
   */
  public static final class Builder {
    /**
     * Stays null until appComponent(...) is called, and build() rejects it while it is null.
     */
    private AppComponentProvider appComponent;

    private Builder() {
    }

    /**
     * Rejects null with NullPointerException but otherwise ignores the ActivityModule. It is never
     * stored, so nothing in it reaches the component.
     */
    @Deprecated
    public Builder appModule(ActivityModule appModule) {
      dagger.internal.Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * A null argument throws NullPointerException here, so a missing provider surfaces at setup
     * rather than at the first inject. Calling this again replaces the provider set earlier.
     */
    public Builder appComponent(AppComponentProvider appComponent) {
      this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws IllegalStateException if appComponent(...) was never called; otherwise returns the
     * component typed only as ActivityComponent.
     */
    public ActivityComponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(appComponent, AppComponentProvider.class);
      return new DaggerActivityComponent(appComponent);
    }
  }
}
