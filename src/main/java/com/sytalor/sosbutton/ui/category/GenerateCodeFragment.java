/*
 * Shows a share code for adding a device. On view creation it attaches to ShareCodePresenter and
 * requests a code, and the screen is then updated through the NoticeView methods setBusy,
 * showNotice and showEmptyNotice that this class implements. A received code is drawn as a QR
 * image, printed, copied to the clipboard and can be sent through a system share chooser. Sharing
 * registers a broadcast receiver for the chooser's callback. That callback, the back button and an
 * empty notice all end in onCancelClick, which turns auto save off and asks refreshable to
 * refresh. The view fields are set by ButterKnife in onViewCreated, so no view callback may run
 * before then.
 */
package com.sytalor.sosbutton.ui.category;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.presentation.ShareCodePresenter;
import com.sytalor.sosbutton.view.NoticeView;
import com.sytalor.sosbutton.utils.QrCodeGenerator;

public class GenerateCodeFragment extends BaseFragment implements NoticeView {
    @BindView(R.id.refresh_img)
    ImageView mRefreshImage;
    @BindView(R.id.progress_bar_button)
    RelativeLayout mProgressBarButton;
    @BindView(R.id.qr_code_img)
    ImageView mQRImage;
    @BindView(R.id.share)
    LinearLayout mShareButton;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.code_title)
    TextView mCodeTitle;
    @BindView(R.id.subtitle_text)
    TextView mSubTitle;
    @BindView(R.id.code)
    TextView mCodeText;
    @BindView(R.id.expiration_time)
    TextView mExpirationText;
    @BindView(R.id.expiration_time_panel)
    LinearLayout mExpirationPanel;

    /**
     * Not assigned in this class; onCreate hands the fragment to injectGenerateCodeFragment before
     * onViewCreated first uses the presenter.
     */
    ShareCodePresenter generateCodePresenter;
    /**
     * Receiver registered for the current share's chooser callback; onDestroy unregisters it.
     */
    private BroadcastReceiver shareReceiver;

    public static GenerateCodeFragment newInstance() {
        return new GenerateCodeFragment();
    }

    /**
     * Without a context nothing is registered. Any failure here is printed and swallowed, so
     * shareCode still opens the chooser even if no receiver is listening.
     */
    private void registerShareReceiver() {
        if (getContext() == null) {
            return;
        }

        try {
            // A share started before drops its receiver, so one is registered at a time.
            unregisterShareReceiver();
            // The chooser reports the picked share target through this broadcast; the screen is closed then.
            shareReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onCancelClick();
                }
            };

            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. The broadcast from shareCode
            // is addressed to this app's package, so it still arrives, and it uses the same
            // ACTION_SEND action as this filter.
            androidx.core.content.ContextCompat.registerReceiver(getContext(), shareReceiver, new IntentFilter(Intent.ACTION_SEND), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until the presenter has a non-empty code. The message fills the
     * text_share_message format with the app URL first and the upper-cased code second, so a code
     * abc123 goes out as ABC123.
     */
    private void shareCode() {
        String code = generateCodePresenter.getShareCode();
        if (code == null || code.length() == 0) {
            return;
        }

        generateCodePresenter.logEvent("add_device_add_share");

        try {
            String appUrl = "https://alerts.example";
            String shareUrl = String.format(getString(R.string.text_share_message), appUrl, code.toUpperCase());
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            sendIntent.setType("text/plain");
            Intent receiver = new Intent(Intent.ACTION_SEND);
            // Only this app's receiver gets the chosen target.
            receiver.setPackage(getContext().getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every share.
            // FLAG_IMMUTABLE is given because Android 12 and later reject a PendingIntent without
            // a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(),
                    0, receiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent shareIntent;
            // The createChooser overload that takes an IntentSender exists from API 22. Below that
            // the chooser sends no callback, so the receiver never fires and the screen stays open
            // after sharing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                shareIntent = Intent.createChooser(sendIntent, null, pendingIntent.getIntentSender());
            } else {
                shareIntent = Intent.createChooser(sendIntent, null);
            }

            // The receiver is registered before startActivity so it is in place by the time the
            // chooser reports a choice. If startActivity throws, the exception is printed and the
            // screen stays as it was.
            registerShareReceiver();
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters only when there is both a context and a receiver. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not currently registered, and that exception
     * is caught here.
     */
    private void unregisterShareReceiver() {
        if (getContext() == null) {
            return;
        }

        if (shareReceiver == null) {
            return;
        }

        try {
            getContext().unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onViewCreated attaches and uses the presenter.
        getFragmentComponent().injectGenerateCodeFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generate_code, container, false);
    }

    @Override
    public void showNotice(String code, String expiration) {
        // A null or empty code skips the QR, text and clipboard work. The lines at the end then
        // hide the code views and show the refresh image.
        boolean codeExist = code != null && code.length() > 0;
        if (codeExist) {
            // The QR encodes the raw code as given, not the dashed display form and not the
            // upper-cased form used when sharing.
            Bitmap qrBitmap = QrCodeGenerator.createQrCode(code, 300, 300);
            mQRImage.setImageBitmap(qrBitmap);

            // A six-character code is shown as two groups of three, so ABC123 becomes "ABC - 123".
            // A code of any other length is shown unchanged.
            if (code.length() == 6) {
                mCodeText.setText(code.substring(0, 3) + " - " + code.substring(3, 6));
            } else {
                mCodeText.setText(code);
            }

            mExpirationText.setText(expiration);
            try {
                // Every shown code is also put on the clipboard, and a toast reports it. A failure
                // here, such as a null context, is printed and does not stop the visibility
                // updates below.
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("code", code);
                clipboardManager.setPrimaryClip(clip);
                showWarningToast(R.string.ALERT_CODE_COPY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // setBusy(false) hides the progress and every code view. The lines below must come
        // after it, or it would hide what they show.
        setBusy(false);
        mCodeText.setVisibility(codeExist ? View.VISIBLE : View.GONE);
        mCodeTitle.setVisibility(codeExist ? View.VISIBLE : View.GONE);
        mExpirationPanel.setVisibility(codeExist ? View.VISIBLE : View.GONE);
        mShareButton.setVisibility(codeExist ? View.VISIBLE : View.GONE);
        // When no code came, the refresh image is the way back to requestShareCode. onRefreshClick
        // hides it again while that request runs.
        mRefreshImage.setVisibility(codeExist ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showEmptyNotice() {
        // An empty notice closes the screen the same way the back button does, subject to the same
        // isClickAllowed check.
        onCancelClick();
    }

    @Override
    public void setBusy(boolean isBusy) {
        mExpirationPanel.setVisibility(View.GONE);
        mProgressBarButton.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        mProgressBar.setIndeterminate(isBusy);
        mCodeText.setVisibility(View.GONE);
        mCodeTitle.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Auto save is switched off before the presenter is detached. The share receiver is then
        // dropped so that no chooser callback reaches a destroyed fragment.
        if (generateCodePresenter != null) {
            generateCodePresenter.setAutoSave(false);
        }

        if (generateCodePresenter != null) {
            generateCodePresenter.detach();
        }

        unregisterShareReceiver();
        super.onDestroy();
    }

    /**
     * Used by the back button, the share receiver and showEmptyNotice. It undoes the
     * setAutoSave(true) from onViewCreated and leaves navigation to refreshable, when one is set.
     */
    @OnClick(R.id.back)
    public void onCancelClick() {
        if (!isClickAllowed()) {
            return;
        }

        generateCodePresenter.setAutoSave(false);
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @OnClick({R.id.share})
    public void onShareClick() {
        if (!isClickAllowed()) {
            return;
        }

        shareCode();
    }

    /**
     * Tapping the code text opens the same share chooser as the share button; the clipboard copy
     * itself happens in showNotice.
     */
    @OnClick({R.id.code})
    public void onCopyClick() {
        if (!isClickAllowed()) {
            return;
        }

        shareCode();
    }

    @OnClick({R.id.refresh})
    public void onRefreshClick() {
        if (!isClickAllowed()) {
            return;
        }

        // The refresh image stays hidden while the new request runs, and showNotice shows it again
        // if that request yields no code.
        mRefreshImage.setVisibility(View.GONE);
        generateCodePresenter.requestShareCode();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the presenter is attached and before any request, so the
        // NoticeView callbacks find their fields set.
        ButterKnife.bind(this, view);
        generateCodePresenter.attach(this);
        generateCodePresenter.logScreenView(getActivity(), "GenerateCodeFragment");
        // The subtitle string is parsed as HTML, so any markup in it is rendered.
        mSubTitle.setText(Html.fromHtml(getString(R.string.text_generate_code_subtitle)));
        generateCodePresenter.requestShareCode();
        // Auto save starts only after the first request is sent; onCancelClick and onDestroy
        // switch it off again.
        generateCodePresenter.setAutoSave(true);
    }

    @Override
    public String getFragmentTag() {
        return GenerateCodeFragment.class.getSimpleName();
    }
}
