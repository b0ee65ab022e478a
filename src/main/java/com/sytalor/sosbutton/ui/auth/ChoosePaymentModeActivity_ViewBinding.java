/*
 * Binds ChoosePaymentModeActivity's header title and RecyclerView fields from a view hierarchy and
 * clears them again on unbind. A required lookup fails with an exception naming the field when the
 * id is missing or the view has the wrong type.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class ChoosePaymentModeActivity_ViewBinding implements Unbinder {
    private ChoosePaymentModeActivity target;

    public ChoosePaymentModeActivity_ViewBinding(ChoosePaymentModeActivity target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mTitle'", TextView.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ChoosePaymentModeActivity target = this.target;
        // A second unbind throws, because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mRecycler = null;
    }
}
