/*
 * Binds DemoSosModeFragment to its layout: the constructor looks up each required view, stores it
 * in the fragment's fields and attaches listeners that forward to the fragment's handlers, and
 * unbind undoes all of it. ButterKnife.bind(this, view) in the fragment constructs this class. The
 * views that have listeners are also kept here, because unbind must detach their listeners after
 * it has cleared the fragment's fields.
 */
package com.sytalor.sosbutton.ui.auth;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.sytalor.sosbutton.R;

public class DemoSosModeFragment_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind, so a second unbind throws.
     */
    private DemoSosModeFragment target;

    private View sosView;
    private View telegramView;
    private View clarifyLocationView;
    private View whatsappView;
    private View viberView;

    @SuppressLint("ClickableViewAccessibility")
    public DemoSosModeFragment_ViewBinding(final DemoSosModeFragment target, View source) {
        this.target = target;

        View view;
        // The lookup throws if the layout has no view with this id; the quoted text names the
        // field or method in that error.
        target.mSosContainer = Utils.findRequiredViewAsType(source, R.id.sos_container, "field 'mSosContainer'", LinearLayout.class);
        target.mAlarmContainer = Utils.findRequiredViewAsType(source, R.id.alarm_container, "field 'mAlarmContainer'", LinearLayout.class);
        target.mAlarmEnabledTitle = Utils.findRequiredViewAsType(source, R.id.alarm_enabled_title, "field 'mAlarmEnabledTitle'", TextView.class);
        // The SOS view gets a raw touch listener, not a debounced click, so every press and
        // release reaches onSosButtonTouch.
        view = Utils.findRequiredView(source, R.id.sos, "field 'mSosButton' and method 'onSosButtonTouch'");
        target.mSosButton = Utils.castView(view, R.id.sos, "field 'mSosButton'", LinearLayout.class);
        sosView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onSosButtonTouch(event);
            }
        });
        view = Utils.findRequiredView(source, R.id.clarify_location, "field 'mClarifyLocationButton' and method 'onClarifyLocationClicked'");
        target.mClarifyLocationButton = Utils.castView(view, R.id.clarify_location, "field 'mClarifyLocationButton'", LinearLayout.class);
        clarifyLocationView = view;
        // A click that follows another too closely is dropped here; the fragment also checks
        // isClickAllowed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClarifyLocationClicked();
            }
        });
        target.mCommentEditText = Utils.findRequiredViewAsType(source, R.id.info, "field 'mCommentEditText'", EditText.class);
        target.mPermissionWarning = Utils.findRequiredViewAsType(source, R.id.permission_warning, "field 'mPermissionWarning'", TextView.class);
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.view_map, "field 'mMapView'", MapView.class);
        // Views bound only for a method have no fragment field; the local fields here hold them
        // for unbind.
        view = Utils.findRequiredView(source, R.id.telegram, "method 'onTelegramClicked'");
        telegramView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTelegramClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.viber, "method 'onViberClicked'");
        viberView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViberClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.whatsapp, "method 'onWhatsappClicked'");
        whatsappView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWhatsappClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DemoSosModeFragment target = this.target;
        // Stops a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSosContainer = null;
        target.mAlarmContainer = null;
        target.mAlarmEnabledTitle = null;
        target.mSosButton = null;
        target.mClarifyLocationButton = null;
        target.mCommentEditText = null;
        target.mPermissionWarning = null;
        target.mMapView = null;

        // The anonymous listeners hold the fragment, so removing them drops the views' references
        // to it.
        sosView.setOnTouchListener(null);
        sosView = null;
        clarifyLocationView.setOnClickListener(null);
        clarifyLocationView = null;
        telegramView.setOnClickListener(null);
        telegramView = null;
        viberView.setOnClickListener(null);
        viberView = null;
        whatsappView.setOnClickListener(null);
        whatsappView = null;
    }
}
