package com.sytalor.sosbutton.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.sytalor.sosbutton.MainApplication;
import com.sytalor.sosbutton.component.DaggerSosComponent;
import com.sytalor.sosbutton.component.SosInjector;
import com.sytalor.sosbutton.di.FragmentModule;
import com.sytalor.sosbutton.navigation.Refreshable;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.utils.DialogUtils;
import com.sytalor.sosbutton.utils.TapTargetBuilder;

/**
 * This is base fragment for all the fragments
 * Extend all the views with this and pass the dependencies accordingly
 */
public abstract class BaseFragment extends Fragment {

    public void setBusy(boolean busy) {

    }

    protected Refreshable refreshable;

    /**
     * True only when the host is a live BaseActivity and this fragment is not detached.
     */
    private boolean isHostActivityAlive() {
        Activity activity = getActivity();
        return activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity instanceof BaseActivity && !isDetached();
    }

    public void showWarningToast(int resId) {
        if (!isAlive()) {
            return;
        }
        DialogUtils.showToast(getContext(), resId);
    }

    public void showErrorResId(int resId) {
        if (!isAlive()) {
            return;
        }
        DialogUtils.showErrorRes(getContext(), resId);
    }

    public void showText(String text) {
        if (!isAlive()) {
            return;
        }
        DialogUtils.showErrorText(getContext(), text);
    }

    /**
     * Runs when the prompt started in refreshState ends. It passes promptState.id() to onErrorCode
     * when there is a state, then calls refreshState again so the next state can be shown. The
     * lock is reentrant, so that nested synchronized call does not block.
     */
    protected synchronized void onDialogDismissed(TapTarget promptState) {
        if (promptState != null) {
            onErrorCode(promptState.id());
        }
        refreshState();
    }

    /**
     * A non-null return makes refreshState stop before any content prompt is shown.
     */
    protected synchronized Dimensions getDialogState() {
        return null;
    }

    protected FragmentManager getSafeFragmentManager() {
        FragmentActivity activity = getActivity();
        // Falls back to the child manager when the fragment has no activity.
        return activity == null || activity.getSupportFragmentManager() == null ? getChildFragmentManager() : getActivity().getSupportFragmentManager();
    }

    /**
     * reference point for fragment component. to use dependency
     */
    private SosInjector fragmentComponent;

    /**
     * initializes fragment with dependent components
     */
    public SosInjector getFragmentComponent() {
        if (fragmentComponent == null) {
            fragmentComponent = DaggerSosComponent.newBuilder().addLegacyModule(new FragmentModule(this)).appComponentProvider(MainApplication.from(getContext()).getAppComponent()).build();
        }
        return fragmentComponent;
    }

    /**
     * state for the intro prompt of this fragment; null shows no prompt
     */
    protected synchronized Dimensions getContentState() {
        return null;
    }

    /**
     * Returning null ends refreshState after the state checks, without calling onStateShown.
     */
    protected synchronized View createContentView(Dimensions dimensions) {
        return null;
    }

    public void setLoading(boolean loading) {
        if (!isAlive()) {
            return;
        }
        ((BaseActivity) getActivity()).setLoading(loading);
    }

    /**
     * Receives states that shouldSkipState rejected; no prompt is shown for them.
     */
    protected synchronized void onStateEmpty(Dimensions dimensions) {

    }

    public abstract int getContainerId();

    /**
     * Same 300 ms debounce as BaseActivity, with its own timestamp per fragment instance.
     */
    protected boolean isClickAllowed() {
        final long now = System.currentTimeMillis();
        if (now - lastClickTime > 300L) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    //timestamp to restrict button click
    private long lastClickTime;

    /**
     * A null context means not attached. A context that is not a BaseActivity counts as alive
     * without further checks.
     */
    public boolean isAlive() {
        Context context = getContext();
        if (context == null) {
            return false;
        } else if (context instanceof BaseActivity) {
            return isHostActivityAlive();
        }
        return true;
    }

    /**
     * Returning true sends the state to onStateEmpty instead of showing it.
     */
    protected synchronized boolean shouldSkipState(Dimensions dimensions) {
        return false;
    }

    public void showFragment(FragmentManager fragmentManager, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String fragmentTag = getFragmentTag();
        // The tag from getFragmentTag is also used as the backstack entry name.
        transaction.replace(getContainerId(), this, fragmentTag);

        if (addToBackStack) {
            transaction.addToBackStack(getFragmentTag());
        }
        transaction.commit();
    }

    public abstract String getFragmentTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so presenter and fragmentComponent survive rotation.
        // onDestroy runs only when the fragment is really removed.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Cleared so the host is not referenced after the fragment is gone.
        refreshable = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start checks the prompt state again, so a pending prompt appears when the user
        // returns to the screen.
        refreshState();
    }

    protected synchronized void onErrorCode(int errorCode) {

    }

    protected synchronized void onStateShown(Dimensions dimensions) {

    }

    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    public void showDialog(AlertDialog.Builder builder) {
        // A null builder or a dead host is ignored.
        if (builder == null || !isAlive()) {
            return;
        }
        builder.show();
    }

    public void showDialogFragment(BaseDialogFragment baseDialogFragment) {
        FragmentManager fragmentManager = getSafeFragmentManager();
        if (!isAlive() || fragmentManager == null) {
            return;
        }
        baseDialogFragment.showFragment(fragmentManager);
    }

    public void addFragment(FragmentManager fragmentManager, boolean addToBackstack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String fragmentTag = getFragmentTag();
        // The fragment tag is also the backstack entry name, as in showFragment.
        fragmentTransaction.add(getContainerId(), this, fragmentTag);

        if (addToBackstack) {
            fragmentTransaction.addToBackStack(fragmentTag);
        }
        fragmentTransaction.commit();

    }

    /**
     * passes the refreshable on and shows the given fragment with this fragment's manager, on the backstack
     * @param fragment fragment to show
     */
    public void replaceWithFragment(BaseFragment fragment) {
        if (!isAlive() || fragment == null) {
            return;
        }
        fragment.setRefreshable(refreshable);
        // Uses this fragment's own manager and always adds to the backstack.
        replaceFragment(fragment, getFragmentManager(), true);
    }

    /**
     * passes the refreshable on and adds the given fragment through the given manager
     * @param fragment fragment to load
     * @param fragmentManager fragment manager to use
     * @param addToBackStack should add to backstack
     */
    public void replaceFragment(BaseFragment fragment, FragmentManager fragmentManager, boolean addToBackStack) {
        if (!isAlive() || fragment == null || fragmentManager == null) {
            return;
        }
        fragment.setRefreshable(refreshable);
        fragment.addFragment(fragmentManager, addToBackStack);
    }

    /**
     * Order matters. A dialog state wins over content. Only then is the content state read,
     * skipped, or built into a view. All hooks share this fragment's lock.
     */
    protected synchronized void refreshState() {

        Context context = getContext();
        Activity activity = getActivity();
        // Not attached to an activity, so there is nothing to show.
        if (context == null || activity == null) {
            return;
        }
        Dimensions dimensions = getDialogState();
        if (dimensions != null) {
            return;
        }

        dimensions = getContentState();
        if (dimensions == null) {
            return;
        }

        if (shouldSkipState(dimensions)) {
            onStateEmpty(dimensions);
            return;
        }
        View view = createContentView(dimensions);
        if (view == null) {
            return;
        }
        // onStateShown runs before the prompt is displayed.
        onStateShown(dimensions);
        TapTargetSequence sequence = new TapTargetSequence(getActivity());
        sequence.continueOnCancel(true);
        sequence.considerOuterCircleCanceled(true);
        // Title, description, id and target radius are passed in that order from dimensions.
        sequence.targets(TapTargetBuilder.createTapTarget(getContext(), view, dimensions.titleRes, dimensions.descriptionRes, dimensions.id, dimensions.targetRadius));
        sequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceStep(TapTarget promptState, boolean complete) {
                // Both onSequenceStep and onSequenceCanceled lead to onDialogDismissed, so every close runs
                // refreshState again.
                onDialogDismissed(promptState);
            }

            @Override
            public void onSequenceCanceled(TapTarget promptState) {
                onDialogDismissed(promptState);
            }

            @Override
            public void onSequenceFinish() {
            }
        });
        sequence.start();
    }

    public void showInfoToast(int msgId) {
        if (!isAlive()) {
            return;
        }
        DialogUtils.showInfoRes(getContext(), msgId);
    }

    public void showInfoMessage(String text) {
        if (!isAlive()) {
            return;
        }
        DialogUtils.showInfoText(getContext(), text);
    }
}
