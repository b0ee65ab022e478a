/*
 * Connects MenuFragment to its layout the way ButterKnife's generated bindings do. The constructor
 * finds five views by id for the fragment's fields, plus six clickable views that are each wired
 * to one fragment handler through a debounced listener. unbind clears the fields, removes the six
 * listeners and forgets the views. The target field doubles as the bound flag, so a second unbind
 * throws IllegalStateException.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class MenuFragment_ViewBinding implements Unbinder {
    private MenuFragment target;
    /**
     * The clickable views are kept only so that unbind can take their listeners off; none of them
     * is a field of the fragment.
     */
    private View viewBalance;
    private View viewTerms;
    private View viewNotification;
    private View viewLogout;
    private View viewCallSos;
    private View viewCallSupport;

    public MenuFragment_ViewBinding(final MenuFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException naming the field if the layout lacks the id or
        // the view has another type.
        target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
        target.mPhoneSupportText = Utils.findRequiredViewAsType(source, R.id.phone_support, "field 'mPhoneSupportText'", TextView.class);
        target.mPhoneSosText = Utils.findRequiredViewAsType(source, R.id.phone_sos, "field 'mPhoneSosText'", TextView.class);
        target.mBadgeLayout = Utils.findRequiredViewAsType(source, R.id.badge_layout, "field 'mBadgeLayout'", LinearLayout.class);
        target.mBadge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'mBadge'", TextView.class);
        view = Utils.findRequiredView(source, R.id.balance, "method 'onBalanceClicked'");
        viewBalance = view;
        // The debounced listener ignores a repeat click that arrives before it re-enables itself,
        // so a fast double tap does not open two screens or two dialers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBalanceClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.terms, "method 'onTermsClicked'");
        viewTerms = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.notification, "method 'onNotificationsClicked'");
        viewNotification = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNotificationsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.logout, "method 'onLogoutClicked'");
        viewLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLogoutClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.call_sos, "method 'onCallCenterSosClicked'");
        viewCallSos = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCallCenterSosClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.call_support, "method 'onCallCenterSupportClicked'");
        viewCallSupport = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCallCenterSupportClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MenuFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeaderTitle = null;
        target.mPhoneSupportText = null;
        target.mPhoneSosText = null;
        target.mBadgeLayout = null;
        target.mBadge = null;

        // Setting each listener to null removes the anonymous listener, and with it the view's
        // reference to the fragment.
        viewBalance.setOnClickListener(null);
        viewBalance = null;
        viewTerms.setOnClickListener(null);
        viewTerms = null;
        viewNotification.setOnClickListener(null);
        viewNotification = null;
        viewLogout.setOnClickListener(null);
        viewLogout = null;
        viewCallSos.setOnClickListener(null);
        viewCallSos = null;
        viewCallSupport.setOnClickListener(null);
        viewCallSupport = null;
    }
}
