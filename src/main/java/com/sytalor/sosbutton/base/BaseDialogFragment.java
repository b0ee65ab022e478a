/*
 * Guards this dialog's error, text and loading helpers with a host liveness check, applies a
 * no-title dialog style on creation, and lazily builds its dependency injector. isHostAlive fails
 * without a context, runs the full lifecycle check only when the context is a BaseActivity, and
 * otherwise passes. The dismiss listener is called on dismissal and then dropped, and it is also
 * dropped on destroy.
 */
package com.sytalor.sosbutton.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sytalor.sosbutton.MainApplication;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.component.DaggerSosComponent;
import com.sytalor.sosbutton.component.SosInjector;
import com.sytalor.sosbutton.di.FragmentModule;
import com.sytalor.sosbutton.utils.DialogUtils;

/**
 * Base dialog fragment for the popups.
 */
public class BaseDialogFragment extends DialogFragment {

    public void setBusy(boolean busy) {

    }

    /**
     * Needs a BaseActivity host that is neither destroyed nor finishing, and this fragment must
     * not be detached.
     */
    private boolean isFragmentAlive() {
        Activity activity = getActivity();
        return activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity instanceof BaseActivity && !isDetached();
    }

    protected boolean isClickAllowed() {
        final long now = System.currentTimeMillis();
        // Only clicks more than 300 ms after the last accepted one pass. With the last accepted at
        // 1000, a click at 1250 is refused and keeps 1000, while one at 1301 passes and becomes
        // the new mark.
        if (now - lastClickTime > 300L) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    public boolean isHostAlive() {
        Context context = getContext();
        if (context == null) {
            return false;
        } else if (context instanceof BaseActivity) {
            return isFragmentAlive();
        }
        // A context that is not a BaseActivity counts as alive without the lifecycle check.
        return true;
    }

    /**
     * imperative call to show the dialog within activity
     * @param fragmentManager manager to tether with activity transaction
     */
    public void showFragment(FragmentManager fragmentManager) {
        // The tag is the runtime subclass's simple name, so each dialog type gets its own tag.
        super.show(fragmentManager, getClass().getSimpleName());
    }

    public void showErrorResId(int messageId) {
        if (!isHostAlive()) {
            return;
        }
        DialogUtils.showErrorRes(getContext(), messageId);
    }

    public void showText(String text) {
        if (!isHostAlive()) {
            return;
        }
        DialogUtils.showErrorText(getContext(), text);
    }

    public void setLoading(boolean loading) {
        if (!isHostAlive()) {
            return;
        }
        ((BaseActivity) getActivity()).setLoading(loading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment);
    }

    @Override
    public void onDestroy() {
        dismissListener = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        // Cleared after the call, so this listener runs for one dismissal only.
        dismissListener = null;
    }

    /**
     * onDismiss listener of the dialogFragment
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * reference object to fragment component, to use dependencies dynamically
     */
    private SosInjector fragmentComponent;
    /**
     * timestamp reference for click protection
     */
    private long lastClickTime;

    /**
     * initializes fragment with dependent component
     */
    public SosInjector getFragmentComponent() {
        // Built on first use and reused afterwards; the first call needs a context.
        if (fragmentComponent == null) {
            fragmentComponent = DaggerSosComponent.newBuilder()
                    .addLegacyModule(new FragmentModule(this))
                    .appComponentProvider(MainApplication.from(getContext()).getAppComponent())
                    .build();
        }
        return fragmentComponent;
    }
}
