/*
 * Connects the fragment's Next button to onCompleteClicked through a debounced listener and binds
 * no fields. unbind removes that listener and throws if called a second time.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class DemoSosCompleteFragment_ViewBinding implements Unbinder {
    private DemoSosCompleteFragment target;

    /**
     * Kept so unbind can detach the listener.
     */
    private View nextView;

    public DemoSosCompleteFragment_ViewBinding(DemoSosCompleteFragment target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.next, "method 'onCompleteClicked'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCompleteClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DemoSosCompleteFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        nextView.setOnClickListener(null);
        nextView = null;
    }
}
