/*
 * Declares one inject overload for each of twelve screen activities, so a component can fill that
 * activity's dependencies; DaggerActivityComponent implements it by handing each activity a
 * presenter built on the app-level repository.
 */
package com.sytalor.sosbutton.component;

import com.sytalor.sosbutton.ui.auth.AddButtonPhoneActivity;
import com.sytalor.sosbutton.ui.auth.AddButtonPhoneVerificationActivity;
import com.sytalor.sosbutton.ui.auth.ChoosePaymentModeActivity;
import com.sytalor.sosbutton.ui.auth.CreateButtonActivity;
import com.sytalor.sosbutton.ui.auth.DemoSosActivity;
import com.sytalor.sosbutton.ui.auth.LoginActivity;
import com.sytalor.sosbutton.ui.auth.LoginCodeActivity;
import com.sytalor.sosbutton.ui.auth.TermsActivity;
import com.sytalor.sosbutton.ui.auth.VerificationActivity;
import com.sytalor.sosbutton.ui.main.MainActivity;
import com.sytalor.sosbutton.ui.main.OnboardingActivity;
import com.sytalor.sosbutton.ui.main.SplashActivity;

/**
 * Overloads are chosen by the argument's compile-time type, and each one takes a concrete activity
 * class, so an activity held only through a supertype matches none of them.
 */
public interface ActivityComponent {

    void inject(DemoSosActivity demoSosActivity);

    void inject(CreateButtonActivity createButtonActivity);

    void inject(OnboardingActivity onboardingActivity);

    void inject(TermsActivity termsActivity);

    void inject(SplashActivity splashActivity);

    void inject(MainActivity mainActivity);

    void inject(LoginActivity loginActivity);

    void inject(VerificationActivity verificationActivity);

    void inject(AddButtonPhoneActivity addButtonPhoneActivity);

    void inject(AddButtonPhoneVerificationActivity addButtonPhoneVerificationActivity);

    void inject(ChoosePaymentModeActivity choosePaymentModeActivity);

    void inject(LoginCodeActivity loginCodeActivity);
}
