/*
 * Puts TermsFragment into a DemoSosActivity through showFragment, then checks the URL its WebView
 * last loaded and the header title it shows.
 */
package com.sytalor.sosbutton.ui.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseNavigationActivity;
import com.sytalor.sosbutton.ui.auth.DemoSosActivity;
import com.sytalor.sosbutton.ui.auth.ScreenTest;

import org.junit.Test;

/** The terms page as a step of a screen flow: its WebView loads the page, back leaves the step. */
public class TermsFragmentTest extends ScreenTest {

    @Test
    public void showsThePageAndBackLeavesTheStep() throws Exception {
        BaseNavigationActivity host = open(DemoSosActivity.class, null);
        // The URL and title given here are the values the assertions below expect to see.
        TermsFragment terms = TermsFragment.newInstance("https://app.example/oferta?lang=en", "Terms of use");
        terms.setRefreshable(host);
        // The second argument puts the step on the back stack, since leaving it by back brings the
        // count to zero.
        host.showFragment(terms, true);
        // Runs the pending fragment transaction so the view exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example/oferta?lang=en", shadowOf((WebView) terms.getView().findViewById(R.id.terms_webview)).getLastLoadedUrl());
        assertEquals("Terms of use", ((TextView) terms.getView().findViewById(R.id.header_title)).getText().toString());
        tap(terms.getView(), R.id.back);
        // Back pops the step, leaving the back stack empty.
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
    }
}
