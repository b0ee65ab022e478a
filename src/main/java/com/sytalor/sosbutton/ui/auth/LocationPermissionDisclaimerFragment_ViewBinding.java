/*
 * Binds the disclaimer's Next button to onNextClick through a debounced click listener, and unbind
 * removes that listener; a second unbind throws.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class LocationPermissionDisclaimerFragment_ViewBinding implements Unbinder {
    private LocationPermissionDisclaimerFragment target;

    private View nextView;

    public LocationPermissionDisclaimerFragment_ViewBinding(final LocationPermissionDisclaimerFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id.
        view = Utils.findRequiredView(source, R.id.next, "method 'onNextClick'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        LocationPermissionDisclaimerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Removing the listener drops the button's reference to the fragment.
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
