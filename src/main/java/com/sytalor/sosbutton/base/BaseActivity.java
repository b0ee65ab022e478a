package com.sytalor.sosbutton.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sytalor.sosbutton.MainApplication;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.component.ActivityComponent;
import com.sytalor.sosbutton.component.DaggerActivityComponent;
import com.sytalor.sosbutton.di.ActivityModule;
import com.sytalor.sosbutton.utils.DialogUtils;

import java.util.List;

/**
 * Base activity holding the common progress dialog, back handling and activity component.
 */
public class BaseActivity extends AppCompatActivity {

    public void setBusy(boolean busy) {
    }

    /**
     * Debounce: a click passes only if more than 300 ms have passed since the last one that
     * passed. Clicks at 1000 and 1200 ms give true, then false, and a click at 1400 ms passes
     * again. The first call passes because lastClickTime starts at 0.
     */
    protected boolean isClickAllowed() {
        final long now = System.currentTimeMillis();
        if (now - lastClickTime > 300L) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * Progress dialog shown while loading
     */
    private ProgressDialog progressDialog;
    /**
     * Reference to the activity component, to use the dependencies dynamically
     */
    private ActivityComponent appComponent;
    /**
     * Back button handler. When set, back presses are passed to it first.
     */
    protected BackHandler backHandler;
    /**
     * timestamp to protect against repeated clicks.
     */
    private long lastClickTime;

    public void showProgress(boolean active, int msgId) {
        // Skipped once the activity is finishing or destroyed, so no dialog is opened on a window
        // that is going away.
        if (!isActivityAlive()) {
            return;
        }
        try {
            if (active) {
                // Only one dialog at a time. While one is shown, further active calls are ignored,
                // even with a different msgId.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    if (progressDialog.getWindow() != null) {
                        progressDialog.getWindow().setGravity(Gravity.CENTER);
                    }
                    progressDialog.setMessage(getResources().getString(msgId));
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Cleared so the next active call builds a fresh dialog with its own message.
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * helper method to show fragments imperatively. based on the addToBackStack, we can decide to add to backstack or not.
     *
     * @param fragment      fragment to show
     * @param addToBackstack whether to add to the backstack
     */

    public void showFragment(BaseFragment fragment, boolean addToBackstack) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A null fragment is ignored without notice.
        if (fragment == null || fragmentManager == null) {
            return;
        }

        fragment.showFragment(fragmentManager, addToBackstack);
    }

    /**
     * shows an error message from resources
     * @param resId res id
     */
    public void showErrorResId(int resId) {
        if (!isActivityAlive()) {
            return;
        }
        DialogUtils.showErrorRes(this, resId);
    }

    public void showText(String text) {
        if (!isActivityAlive()) {
            return;
        }
        DialogUtils.showErrorText(this, text);
    }

    /**
     * initializes activity with dependent components
     */
    public ActivityComponent getAppComponent() {
        // Built on first use and cached for the life of this activity instance.
        if (appComponent == null) {
            appComponent = DaggerActivityComponent.builder()
                    .appModule(new ActivityModule(this))
                    .appComponent(MainApplication.from(this).getAppComponent())
                    .build();
        }
        return appComponent;
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    public void setLoading(boolean loading) {
        showProgress(loading, R.string.text_loading);
    }

    /**
     * forwards the result to all fragments
     * @param requestCode request code
     * @param resultCode result status
     * @param data data if available
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to every non-null fragment held directly by the support manager, not their
        // child fragments. Each fragment must check requestCode itself.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public boolean isActivityAlive() {
        return !isDestroyed() && !isFinishing();
    }

    /**
     * callback from operating system
     */
    @Override
    public void onBackPressed() {
        // Back presses are ignored while the activity is finishing or destroyed.
        if (!isActivityAlive()) {
            return;
        }
        // The handler gets the first chance. The default back action runs when no handler is set
        // or it returns false.
        if (backHandler != null) {
            if (!backHandler.handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
