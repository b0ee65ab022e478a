/*
 * Connects GenerateCodeFragment to its layout the way ButterKnife's generated bindings do. The
 * constructor looks up every view by id, stores it in the fragment's fields and installs click
 * listeners that call the fragment's handlers; unbind reverses all of it. The views that carry
 * listeners are also kept here, so unbind can still remove those listeners after the fragment's
 * fields are cleared. A binding can be unbound once; a second unbind throws.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class GenerateCodeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind call is detected.
     */
    private GenerateCodeFragment target;
    private View viewBack;
    private View viewShare;
    private View viewCode;
    private View viewRefresh;

    public GenerateCodeFragment_ViewBinding(final GenerateCodeFragment target, View source) {
        this.target = target;

        View view;
        // A missing view, or one of the wrong type, makes ButterKnife throw IllegalStateException,
        // using the quoted text to name the field or method in the message.
        target.mQRImage = Utils.findRequiredViewAsType(source, R.id.qr_code_img, "field 'mQRImage'", ImageView.class);
        target.mRefreshImage = Utils.findRequiredViewAsType(source, R.id.refresh_img, "field 'mRefreshImage'", ImageView.class);
        target.mProgressBarButton = Utils.findRequiredViewAsType(source, R.id.progress_bar_button, "field 'mProgressBarButton'", RelativeLayout.class);
        // One lookup serves both the field and the click handler, and castView then checks the
        // view's type.
        view = Utils.findRequiredView(source, R.id.share, "field 'mShareButton' and method 'onShareClick'");
        target.mShareButton = Utils.castView(view, R.id.share, "field 'mShareButton'", LinearLayout.class);
        viewShare = view;
        // ButterKnife's DebouncingOnClickListener drops clicks that arrive before it re-enables
        // itself on the next main-thread pass, so a quick double tap calls onShareClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mCodeTitle = Utils.findRequiredViewAsType(source, R.id.code_title, "field 'mCodeTitle'", TextView.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.subtitle_text, "field 'mSubTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.code, "field 'mCodeText' and method 'onCopyClick'");
        target.mCodeText = Utils.castView(view, R.id.code, "field 'mCodeText'", TextView.class);
        viewCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCopyClick();
            }
        });
        target.mExpirationText = Utils.findRequiredViewAsType(source, R.id.expiration_time, "field 'mExpirationText'", TextView.class);
        target.mExpirationPanel = Utils.findRequiredViewAsType(source, R.id.expiration_time_panel, "field 'mExpirationPanel'", LinearLayout.class);
        // The refresh view only gets a click listener. The refresh icon that the fragment hides
        // and shows is the separate refresh_img view.
        view = Utils.findRequiredView(source, R.id.refresh, "method 'onRefreshClick'");
        viewRefresh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefreshClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.back, "method 'onCancelClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        GenerateCodeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQRImage = null;
        target.mRefreshImage = null;
        target.mProgressBarButton = null;
        target.mShareButton = null;
        target.mProgressBar = null;
        target.mCodeTitle = null;
        target.mSubTitle = null;
        target.mCodeText = null;
        target.mExpirationText = null;
        target.mExpirationPanel = null;

        // Setting each listener to null removes the anonymous listener, and with it the view's
        // reference to the fragment.
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewCode.setOnClickListener(null);
        viewCode = null;
        viewRefresh.setOnClickListener(null);
        viewRefresh = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
