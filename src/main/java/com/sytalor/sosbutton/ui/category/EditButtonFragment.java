/*
 * Edit form for one button: name, extra info, phone, IMEI and avatar, backed by an injected
 * ButtonEditPresenter. onViewCreated reads the id and virtual flag stored by newInstance, binds
 * the presenter, installs a back handler, adds text watchers and enables autosave, and the
 * presenter then calls showActionRoute to fill the fields. Avatar changes go through the camera or
 * gallery, then UCrop, with onActivityResult routing each request code; codes it does not
 * recognise are parsed as barcode scans that fill the IMEI field. Save and delete go to the
 * presenter, which answers through showActions or hideActions.
 */
package com.sytalor.sosbutton.ui.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.base.FragmentBackHandler;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.presentation.ButtonEditPresenter;
import com.sytalor.sosbutton.view.ItemActionsView;
import com.sytalor.sosbutton.ui.views.AwesomeInputLayout;
import com.sytalor.sosbutton.utils.PermissionUtils;
import com.sytalor.sosbutton.utils.PhotoFiles;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;

public class EditButtonFragment extends BaseFragment implements ItemActionsView {

  /**
   * Back handler whose handleBackPress always returns false; installed on the activity in
   * onViewCreated and removed again in onDestroy.
   */
  public class BackDisabledCallback extends FragmentBackHandler {

    public BackDisabledCallback(FragmentActivity activity) {
      super(activity);
    }

    @Override
    public boolean handleBackPress() {
      return false;
    }
  }

  /**
   * Request codes that onActivityResult switches on; cropping uses UCrop's own code because UCrop
   * starts its crop activity with it.
   */
  private static final int CROP_GET_IMAGE = UCrop.REQUEST_CROP;

  private static final int PICK_GET_IMAGE = 910;

  private static final int CAPTURE_IMAGE = 911;

  @BindView(R.id.first_name_input_layout)
  AwesomeInputLayout mNameInputLayout;

  @BindView(R.id.info_input_layout)
  AwesomeInputLayout mInfoInputLayout;

  @BindView(R.id.first_name)
  EditText mNameText;

  @BindView(R.id.info)
  EditText mInfoText;

  @BindView(R.id.photo)
  ImageView mUserPhoto;

  @BindView(R.id.avatar_empty)
  LinearLayout mAvatarEmpty;

  @BindView(R.id.delete)
  LinearLayout mDeleteButton;

  @BindView(R.id.imei)
  EditText mImeiText;

  @BindView(R.id.phone_input_layout)
  AwesomeInputLayout mPhoneInputLayout;

  @BindView(R.id.phone)
  EditText mPhoneText;

  @BindView(R.id.imei_input_layout)
  AwesomeInputLayout mImeiInputLayout;

  @BindView(R.id.imei_layout)
  LinearLayout mImeiLayout;

  @BindView(R.id.save)
  LinearLayout mSaveButton;

  @BindView(R.id.save_text)
  TextView mSaveButtonText;

  @BindView(R.id.scan)
  ImageView mImeiScan;

  ButtonEditPresenter mPresenter;

  private void addTextWatchers() {
    // Watchers are added only when the presenter already holds a button, so typing on a new-button
    // form does not rerun updateSaveButton.
    if (mPresenter.getButton() == null) return;
    mNameText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {}

          @Override
          public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {}

          @Override
          public void afterTextChanged(Editable p0) {
            updateSaveButton();
          }
        });
    mInfoText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {}

          @Override
          public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {}

          @Override
          public void afterTextChanged(Editable p0) {
            updateSaveButton();
          }
        });
  }

  private void confirmDelete(DialogInterface dialog, int id) {
    mPresenter.delete();
    dialog.dismiss();
  }

  private void cropCapturedPhoto() {
    // Reads back the same "userPhoto.jpg" uri that openCamera gave the camera as its output, and
    // sends it to startCrop.
    if (getContext() == null) return;
    try {
      Uri uri = PhotoFiles.photoUri(getContext(), "userPhoto.jpg");
      UCrop.Options options = new UCrop.Options();
      options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
      options.setToolbarTitle("");
      startCrop(uri);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void handleCropResult(Intent data) {
    // A missing intent, a missing output uri or an undecodable file each return quietly and leave
    // the avatar unchanged. On success the bitmap is stored in the presenter and updateAvatar
    // redraws from it.
    if (data == null) return;
    Uri uri = UCrop.getOutput(data);
    if (uri == null) return;
    try {
      Bitmap cropped = BitmapFactory.decodeFile(uri.getPath());
      if (cropped == null) return;
      mPresenter.setAvatar(cropped);
      updateAvatar();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void handlePickedImage(Intent data) {
    // The picked image's uri goes straight to cropping, and the crop result returns as
    // CROP_GET_IMAGE.
    Uri uri = data.getData();
    if (uri == null) return;
    startCrop(uri);
  }

  private void onAvatarOptionSelected(DialogInterface dialog, int which) {
    // Indexes match the chooser items: 0 opens the camera, 1 the gallery, and 2 (Cancel) only
    // dismisses the dialog.
    switch (which) {
      case 0:
        openCamera();
        break;
      case 1:
        openGallery();
    }
    dialog.dismiss();
  }

  private void openCamera() {
    if (getContext() == null) return;
    try {
      // The camera app writes the full image to the uri in the "output" extra; on RESULT_OK,
      // cropCapturedPhoto reads it back from that same uri.
      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      intent.putExtra(
          "output", PhotoFiles.photoUri(getContext(), "userPhoto.jpg"));
      startActivityForResult(intent, CAPTURE_IMAGE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void openGallery() {
    try {
      // The type accepts any image, but EXTRA_MIME_TYPES narrows the choice to JPEG and PNG, and
      // CATEGORY_OPENABLE asks for content that can be opened as a stream.
      String[] mimeTypes = new String[] {"image/jpeg", "image/png"};
      Intent intent =
          new Intent(Intent.ACTION_GET_CONTENT)
              .setType("image/*")
              .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
              .addCategory(Intent.CATEGORY_OPENABLE);
      String title = getString(R.string.text_choose_avatar);
      Intent chooser = Intent.createChooser(intent, title);
      startActivityForResult(chooser, PICK_GET_IMAGE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void setPhoneNumber(String phone) {
    mPhoneText.setText(phone);
  }

  private void startCrop(Uri source) {
    if (getContext() == null || getActivity() == null) return;
    try {
      // Crops at a 16:10 ratio and limits the output to 1920 by 1080. The result is written to the
      // cache photo uri, and handleCropResult decodes it.
      UCrop cropRequest =
          UCrop.of(source, PhotoFiles.cachePhotoUri(getContext()));
      cropRequest.withAspectRatio(16, 10);
      cropRequest.withMaxResultSize(1920, 1080);
      cropRequest.start(getActivity());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateSaveButton() {
    // The save button is filled green with white text only when the presenter reports a changed
    // name or info; otherwise it has a border and dark text. onSaveClick makes the same check.
    boolean isChanged =
        mPresenter.isChanged(mNameText.getText().toString(), mInfoText.getText().toString());
    mSaveButton.setBackground(getContext().getDrawable(isChanged ? R.drawable.btn_round_shadow_green : R.drawable.btn_round_shadow_green_border));
    mSaveButtonText.setTextColor(getContext().getColor(isChanged ? R.color.white : R.color.black_100));
  }

  private void updateAvatar() {
    DeviceView button = mPresenter.getButton();

    Bitmap bitmap = mPresenter.getAvatar();
    boolean hasAvatar = bitmap != null;
    // A bitmap set in this session wins over the stored photoUrl, and the empty placeholder shows
    // only when neither exists.
    boolean hasPhotoUrl = button != null && button.photoUrl != null;
    if (hasAvatar) {
      // The bitmap is encoded as JPEG at quality 100 and loaded from bytes with both caches
      // disabled, so each call decodes these bytes afresh.
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      byte[] byteArray = stream.toByteArray();

      RequestOptions requestOptions =
              new RequestOptions();
      requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop();
      requestOptions = requestOptions.transform(new GranularRoundedCorners(30, 30, 30, 30));
      Glide.with(this).load(byteArray).apply(requestOptions).into(mUserPhoto);
    } else if (hasPhotoUrl) {
      RequestOptions requestOptions =
              new RequestOptions();
      Glide.with(getContext()).load(button.photoUrl).apply(requestOptions).into(mUserPhoto);
    }
    mAvatarEmpty.setVisibility(hasAvatar || hasPhotoUrl ? View.GONE : View.VISIBLE);
  }

  @Override
  public void showActions() {
    try {
      // Sends a local "delete_button" broadcast, only printing any failure, then turns off
      // autosave and refreshes through refreshable.
      LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("delete_button"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    mPresenter.setAutoSave(false);
    if (refreshable != null) refreshable.refresh();
  }

  public void showDeleteDialog() {
    String name = mPresenter.getName();
    String imei = mPresenter.getRegistrationNumber();
    boolean isVirtual = mPresenter.isVirtual();

    // A non-empty name or IMEI is wrapped in double quotes, so the name Home becomes "Home"; null
    // or empty values go to format unchanged. Virtual buttons show the name and the number, while
    // physical ones show only the name.
    if (name != null && name.length() > 0) name = "\"" + name + "\"";
    if (imei != null && imei.length() > 0) imei = "\"" + imei + "\"";
    String title;
    if (isVirtual) title = String.format(getString(R.string.ALERT_DELETE), name, imei);
    else title = String.format(getString(R.string.ALERT_DELETE_PHYSYCAL), name);

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(title);
    // Confirming calls confirmDelete, which asks the presenter to delete and then closes the
    // dialog.
    builder.setPositiveButton(
        R.string.BUTTON_DELETE, (dialog, which) -> confirmDelete(dialog, which));
    builder.setNegativeButton(R.string.BUTTON_CANCEL, (dialog, which) -> dialog.dismiss());
    builder.create().show();
  }

  public void showAvatarChooser() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(getString(R.string.ALERT_CHOOSE_AVATAR));
    builder.setItems(
        new CharSequence[] {
          getString(R.string.BUTTON_TAKE_A_PHOTO),
          getString(R.string.BUTTON_CHOOSE_FROM_GALLERY),
          getString(R.string.BUTTON_CANCEL)
        },
        (dialog, which) -> onAvatarOptionSelected(dialog, which));
    builder.create().show();
  }

  public static EditButtonFragment newInstance(int buttonId, boolean isVirtualButton) {
    Bundle args = new Bundle();
    // onViewCreated reads these keys back and falls back to -1 and true when there are no
    // arguments.
    args.putInt("KEY_BUTTON_ID", buttonId);
    args.putBoolean("KEY_IS_BUTTON_VIRTUAL", isVirtualButton);

    EditButtonFragment fragment = new EditButtonFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public String getFragmentTag() {
    return EditButtonFragment.class.getSimpleName();
  }

  @Override
  public void showActionRoute(AccountSummary account, DeviceView button) {
    // A button flagged isCurrentDevice counts as the system button and never shows the delete
    // action. The IMEI row is hidden for virtual buttons, and scanning and IMEI editing are
    // available only when no button exists yet.
    boolean isVirtual = mPresenter.isVirtual();
    boolean buttonExists = button != null;
    boolean isSystemButton = buttonExists && button.isCurrentDevice;

    if (buttonExists) {
      mPhoneText.setHintTextColor(getContext().getColor(R.color.white));
      mPhoneText.setText(button.userPhone);
      mImeiText.setText(button.imei);
      mInfoText.setText(button.additionalInfo);
      mNameText.setText(button.name);
    }
    mDeleteButton.setVisibility(
        buttonExists && !isSystemButton ? View.VISIBLE : View.GONE);
    mImeiLayout.setVisibility(isVirtual ? View.GONE : View.VISIBLE);
    mImeiScan.setVisibility(buttonExists ? View.GONE : View.VISIBLE);
    mImeiText.setEnabled(!buttonExists);
    updateAvatar();
    updateSaveButton();
    updateAvatar();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored for every request code, scans included.
    if (resultCode != Activity.RESULT_OK) return;
    switch (requestCode) {
      case CROP_GET_IMAGE:
        handleCropResult(data);
        break;
      case PICK_GET_IMAGE:
        handlePickedImage(data);
        break;
      case CAPTURE_IMAGE:
        cropCapturedPhoto();
        break;
      default:
        // Any other request is treated as a barcode scan result
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
          String code = result.getContents();
          if (code != null) {
            mImeiText.setText(code);
          }
        }
    }
  }

  @OnClick(R.id.back)
  public void onBackClick() {
    // Leaving turns autosave off before refreshable.refresh is called.
    if (!isClickAllowed()) return;
    if (!isAlive()) return;

    mPresenter.setAutoSave(false);
    if (refreshable != null) refreshable.refresh();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getFragmentComponent().injectEditButtonFragment(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_edit_button, container, false);
  }

  @OnClick(R.id.delete)
  public void onDeleteClick() {
    if (!isClickAllowed()) return;
    showDeleteDialog();
  }

  @Override
  public void onDestroy() {
    // Autosave is turned off before the presenter is detached, and the activity's back handler is
    // cleared so it no longer holds this fragment's callback.
    if (mPresenter != null) mPresenter.setAutoSave(false);
    if (mPresenter != null) mPresenter.detach();
    BaseActivity activity = (BaseActivity) getActivity();
    if (activity != null) activity.setBackHandler(null);
    super.onDestroy();
  }

  @OnClick(R.id.avatar_container)
  public void onEditAvatarClick() {
    if (!isClickAllowed()) return;
    // With camera permission the avatar chooser opens; without it, only the permission request is
    // made.
    if (PermissionUtils.hasCameraPermissions(getContext())) showAvatarChooser();
    else PermissionUtils.requestCameraPermissions(getActivity());
  }

  @OnClick(R.id.phone_input_layout)
  public void onPhoneClick() {
    if (!isClickAllowed()) return;
    DeviceView button = mPresenter.getButton();
    // A phone can be picked only for a new button, so for an existing one the tap does nothing.
    // The phone screen returns its number through setPhoneNumber.
    if (button != null) return;
    EditButtonPhoneFragment fragment = EditButtonPhoneFragment.newInstance(false);
    fragment.setListener(this::setPhoneNumber);
    replaceWithFragment(fragment);
  }

  @OnClick(R.id.save)
  public void onSaveClick() {
    if (!isClickAllowed()) return;
    // Saving goes ahead only when the presenter sees a changed name or info. All four fields are
    // sent, including the IMEI and phone, which the change check does not look at.
    boolean isChanged =
        mPresenter.isChanged(mNameText.getText().toString(), mInfoText.getText().toString());
    if (!isChanged) return;
    mPresenter.save(
        mNameText.getText().toString(),
        mImeiText.getText().toString(),
        mInfoText.getText().toString(),
        mPhoneText.getText().toString());
  }

  @OnClick(R.id.scan)
  public void onScanClick() {
    if (!isClickAllowed()) return;
    try {
      // The scanner is started from the activity with its orientation locked; a scan result is
      // parsed in the default branch of onActivityResult.
      IntentIntegrator integrator = new IntentIntegrator(getActivity());
      integrator.setPrompt(getString(R.string.text_qrcode_promt));
      integrator.setOrientationLocked(true);
      integrator.initiateScan();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ButterKnife.bind(this, view);

    // These defaults, -1 and true, apply when the fragment was created without arguments.
    int buttonId = -1;
    boolean isButtonVirtual = true;
    Bundle args = getArguments();
    if (args != null) {
      buttonId = getArguments().getInt("KEY_BUTTON_ID", -1);
      isButtonVirtual = getArguments().getBoolean("KEY_IS_BUTTON_VIRTUAL", true);
    }
    // The view must be attached before logScreenView and before addTextWatchers reads getButton.
    mPresenter.bind(this, buttonId, isButtonVirtual);
    mPresenter.logScreenView(getActivity(), EditButtonFragment.class.getSimpleName());
    BaseActivity activity = (BaseActivity) getActivity();
    if (activity != null) activity.setBackHandler(new BackDisabledCallback(getActivity()));

    addTextWatchers();
    // Autosave is enabled last, once the presenter is bound; onBackClick, showActions, hideActions
    // and onDestroy turn it off again.
    mPresenter.setAutoSave(true);
  }

  @Override
  public void hideActions() {
    // Same exit path as showActions but without the delete broadcast: autosave goes off, then
    // refreshable is refreshed.
    mPresenter.setAutoSave(false);
    if (refreshable != null) refreshable.refresh();
  }

  @Override
  public int getContainerId() {
    return R.id.container;
  }
}
