/*
 * A form for creating a button: the user enters a name, info and a phone and can attach a cropped
 * avatar photo, and Save sends the three strings to AvatarPresenter.createUser. The avatar path
 * runs through request codes. The dialog starts the camera (911) or a gallery chooser (910), both
 * results go to uCrop, and the crop result (UCrop.REQUEST_CROP) is decoded into a Bitmap that the
 * presenter keeps and updateAvatarView draws. The phone comes from AddButtonPhoneActivity under
 * request code 914, either on tap or at most once automatically from onCreate. The presenter's
 * showEnabled and showDisabled callbacks leave for MainActivity or DemoSosActivity.
 */
package com.sytalor.sosbutton.ui.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.presentation.sos.AvatarPresenter;
import com.sytalor.sosbutton.ui.main.MainActivity;
import com.sytalor.sosbutton.utils.KeyboardUtils;
import com.sytalor.sosbutton.utils.PermissionUtils;
import com.sytalor.sosbutton.utils.PhotoFiles;
import com.sytalor.sosbutton.view.main.ButtonView;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;

public class CreateButtonActivity extends BaseActivity implements ButtonView {

    @BindView(R.id.phone)
    EditText mPhoneText;
    @BindView(R.id.first_name)
    EditText mNameText;
    @BindView(R.id.info)
    EditText mInfoText;
    @BindView(R.id.photo)
    ImageView mUserPhoto;
    @BindView(R.id.avatar_empty)
    LinearLayout mAvatarEmpty;

    AvatarPresenter presenter;
    /**
     * Set by the first prefillPhone call that finds the account ready, so the automatic picker
     * opens at most once per activity instance.
     */
    private boolean prefilled;

    /**
     * Called after the camera reports success; the camera was told to write to the userPhoto.jpg
     * uri, so cropping starts from that same file.
     */
    private void cropCapturedPhoto() {
        try {
            Uri sourceUri = PhotoFiles.photoUri(this, "userPhoto.jpg");
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setToolbarTitle("");
            startCrop(sourceUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCropResult(Intent data) {
        // A missing intent, a missing output uri or a file that does not decode as an image all
        // return without changing the current avatar.
        if (data == null) {
            return;
        }
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri == null) {
            return;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());
            if (bitmap == null) {
                return;
            }
            // The presenter owns the bitmap, and updateAvatarView reads it back from there.
            presenter.setAvatar(bitmap);
            updateAvatarView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static Intent createIntent(Context context) {
        return new Intent(context, CreateButtonActivity.class);
    }

    private void handleGalleryResult(Intent data) {
        // A null uri means nothing was picked and nothing happens; otherwise the picked image goes
        // through the same crop step as a camera photo.
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        startCrop(uri);
    }

    private void onAvatarSourceChosen(DialogInterface dialog, int which) {
        // The index matches the dialog order: 0 is take photo and 1 is gallery, while 2 (Cancel)
        // falls to default and only dismisses.
        switch (which) {
            case 0:
                openCamera();
                break;
            case 1:
                openGallery();
                break;
            default:
                break;
        }
        dialog.dismiss();
    }

    private void openCamera() {
        try {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this uri instead of returning
            // a thumbnail, and cropCapturedPhoto reads it back under the same name.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,PhotoFiles.photoUri(this, "userPhoto.jpg"));
            startActivityForResult(captureIntent, 911);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        try {
            String[] mimeTypes = {"image/jpeg", "image/png"};
            Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    .addCategory(Intent.CATEGORY_OPENABLE), getString(R.string.text_choose_avatar));
            startActivityForResult(chooserIntent, 910);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prefillPhone() {
        if (prefilled || !presenter.isAccountReady()) {
            return;
        }
        // The flag is set before the phone check, so an account with no saved phone also uses up
        // the one automatic attempt.
        prefilled = true;
        String phone = presenter.getSavedPhone();
        if (phone == null || phone.length() <= 0) {
            return;
        }
        // A non-empty saved phone does not fill the field directly; it only opens the picker,
        // whose result arrives under code 914.
        openPhonePicker();
    }

    private void startCrop(Uri sourceUri) {
        try {
            // The crop is written to the cache uri from PhotoFiles, and uCrop reports back through
            // onActivityResult with UCrop.REQUEST_CROP.
            UCrop uCrop = UCrop.of(sourceUri, PhotoFiles.cachePhotoUri(this));
            // Crops to a 16:10 frame and scales the output to fit within 1920x1080; for example, a
            // 4000x2500 crop comes out near 1728x1080, since the height limit binds first.
            uCrop.withAspectRatio(16, 10);
            uCrop.withMaxResultSize(1920, 1080);
            uCrop.start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAvatarView() {
        // The bitmap is re-encoded as JPEG at quality 100 and handed to Glide as bytes. Memory and
        // disk caching are off, so each new avatar is drawn instead of an earlier cached image.
        Bitmap bitmap = presenter.getAvatar();
        boolean show = bitmap != null;
        if (show) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .transform(new GranularRoundedCorners(30, 30, 30, 30));
            Glide.with(this).load(stream.toByteArray()).apply(options).into(mUserPhoto);
        }
        // The empty-avatar placeholder shows only while the presenter holds no bitmap.
        mAvatarEmpty.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showButtonInfo(AccountSummary info) {
        // Only a master account gets its phone filled in here, with the hint colour set to white;
        // other accounts keep the field as it was.
        if (info.isMaster()) {
            mPhoneText.setHintTextColor(getColor(R.color.white));
            mPhoneText.setText(info.phone);
        }
    }

    @Override
    public void showEnabled() {
        try {
            startActivity(MainActivity.newIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDisabled() {
        try {
            startActivity(DemoSosActivity.createIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPhonePicker() {
        // Hides the keyboard first; the picked number comes back under request code 914 and is
        // written to the phone field.
        KeyboardUtils.hideKeyboard(this);
        try {
            startActivityForResult(AddButtonPhoneActivity.createIntent(this, false), 914);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAvatarDialog() {
        // Cancel has no handler of its own and just closes the dialog through
        // onAvatarSourceChosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ALERT_CHOOSE_AVATAR));
        builder.setItems(new CharSequence[]{
                getString(R.string.BUTTON_TAKE_A_PHOTO),
                getString(R.string.BUTTON_CHOOSE_FROM_GALLERY),
                getString(R.string.BUTTON_CANCEL)
        }, (dialog, which) -> onAvatarSourceChosen(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is ignored, including a cancelled camera, gallery, crop or picker.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 911:
                cropCapturedPhoto();
                break;
            case 910:
                handleGalleryResult(data);
                break;
            case UCrop.REQUEST_CROP:
                handleCropResult(data);
                break;
            case 914:
                try {
                    // The phone picker returns the number in the "phone" extra. A missing intent,
                    // missing extras or a non-String value throws, the exception is printed and
                    // the field stays unchanged.
                    String phoneNumber = (String) data.getExtras().get("phone");
                    mPhoneText.setText(phoneNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_button);
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        presenter.attach(this);
        presenter.logScreenView(this, CreateButtonActivity.class.getSimpleName());
        // May open the phone picker right away; see prefillPhone.
        prefillPhone();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @OnClick(R.id.avatar_container)
    public void onEditAvatarClick() {
        // isClickAllowed is a second gate on top of the binding's debounced listener.
        if (!isClickAllowed()) {
            return;
        }
        // Without camera permission, the tap only requests it and no dialog is shown.
        if (PermissionUtils.hasCameraPermissions(this)) {
            showAvatarDialog();
        } else {
            PermissionUtils.requestCameraPermissions(this);
        }
    }

    @OnClick(R.id.phone_container)
    public void onPhoneClick() {
        if (!isClickAllowed()) {
            return;
        }
        // A master account's phone is fixed, so the picker is not offered.
        if (presenter.getState().isMaster()) {
            return;
        }
        openPhonePicker();
    }

    @OnClick(R.id.save)
    public void onSaveClick() {
        if (!isClickAllowed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        // Field text is passed as entered, in name, info, phone order.
        presenter.createUser(mNameText.getText().toString(), mInfoText.getText().toString(), mPhoneText.getText().toString());
    }
}
