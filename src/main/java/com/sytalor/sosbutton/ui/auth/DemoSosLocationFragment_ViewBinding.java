/*
 * Links the fragment's annotated fields to views in the inflated layout and wires the back, reset
 * and continue views to the fragment's click methods. The constructor looks up each view and
 * throws when one is missing or of the wrong type. It keeps the three clickable views so that
 * unbind can detach their listeners. unbind clears the fragment's view fields and may run only
 * once.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.sytalor.sosbutton.R;

public class DemoSosLocationFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private DemoSosLocationFragment target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View backView;
    private View resetView;
    private View continueView;

    public DemoSosLocationFragment_ViewBinding(DemoSosLocationFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method in the exception thrown when the id is
        // absent or the view has another type.
        target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back, "field 'mBackButton' and method 'onBackClick'");
        target.mBackButton = Utils.castView(view, R.id.back, "field 'mBackButton'", ImageView.class);
        backView = view;
        // The debouncing listener drops clicks that arrive before the main thread has moved past
        // the first, so a fast double tap calls onBackClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.view_map, "field 'mMapView'", MapView.class);
        target.mSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearch'", AutoCompleteTextView.class);
        view = Utils.findRequiredView(source, R.id.reset, "field 'mResetButton' and method 'onResetClicked'");
        target.mResetButton = Utils.castView(view, R.id.reset, "field 'mResetButton'", ImageView.class);
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onResetClicked();
            }
        });
        target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.next, "field 'mContinueButton' and method 'onContinueClicked'");
        target.mContinueButton = Utils.castView(view, R.id.next, "field 'mContinueButton'", LinearLayout.class);
        continueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContinueClicked();
            }
        });
        target.mContinueButtonText = Utils.findRequiredViewAsType(source, R.id.next_text, "field 'mContinueButtonText'", TextView.class);
        target.mPermissionWarning = Utils.findRequiredViewAsType(source, R.id.permission_warning, "field 'mPermissionWarning'", TextView.class);
    }

    @Override
    public void unbind() {
        DemoSosLocationFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeaderTitle = null;
        target.mBackButton = null;
        target.mMapView = null;
        target.mSearch = null;
        target.mResetButton = null;
        target.mSearchIcon = null;
        target.mContinueButton = null;
        target.mContinueButtonText = null;
        target.mPermissionWarning = null;

        // Removing the listeners stops the views from calling into the fragment after unbinding.
        backView.setOnClickListener(null);
        backView = null;
        resetView.setOnClickListener(null);
        resetView = null;
        continueView.setOnClickListener(null);
        continueView = null;
    }
}
