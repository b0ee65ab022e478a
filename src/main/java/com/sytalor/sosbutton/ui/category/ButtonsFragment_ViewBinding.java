/*
 * Links ButtonsFragment's annotated fields to the views of an inflated layout and unlinks them
 * again. The constructor looks up each required id in source, casts it and writes it straight into
 * the fragment's package-visible fields. It also wires the plus view to onPlusClicked through a
 * debouncing click listener. unbind nulls those fields and removes that listener, and it can run
 * only once per binding.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class ButtonsFragment_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can reach the fragment; nulling it in unbind marks this binding as cleared.
     */
    private ButtonsFragment mTarget;

    /**
     * The plus view is held separately because unbind still has to remove its click listener after
     * the fragment's field has been nulled.
     */
    private View mPlusView;

    public ButtonsFragment_ViewBinding(final ButtonsFragment target, View source) {
        mTarget = target;

        target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
        target.mButtonsRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mButtonsRecycler'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        View view;
        // The view is looked up once and then cast, because it serves both as a field and as a
        // click target; the description string names both for the error raised when the id is
        // missing.
        view = Utils.findRequiredView(source, R.id.plus, "field 'mPlusButton' and method 'onPlusClicked'");
        target.mPlusButton = Utils.castView(view, R.id.plus, "field 'mPlusButton'", LinearLayout.class);
        mPlusView = view;
        // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession
        // before it calls onPlusClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlusClicked();
            }
        });
        target.mEmptyContentContainer = Utils.findRequiredViewAsType(source, R.id.empty_content, "field 'mEmptyContentContainer'", LinearLayout.class);
        target.mEmptyContentTitle = Utils.findRequiredViewAsType(source, R.id.empty_content_title, "field 'mEmptyContentTitle'", TextView.class);
        target.mEmptyContentSubitle = Utils.findRequiredViewAsType(source, R.id.empty_content_subtitle, "field 'mEmptyContentSubitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ButtonsFragment target = mTarget;
        // A second unbind throws IllegalStateException, because mTarget is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        mTarget = null;

        target.mHeaderTitle = null;
        target.mButtonsRecycler = null;
        target.mRefreshLayout = null;
        target.mPlusButton = null;
        target.mEmptyContentContainer = null;
        target.mEmptyContentTitle = null;
        target.mEmptyContentSubitle = null;

        mPlusView.setOnClickListener(null);
        mPlusView = null;
    }
}
