/*
 * Connects EditButtonFragment's fields and click handlers to the views of an inflated layout. The
 * constructor looks up each view by id inside source and stores it in the fragment's fields. It
 * also attaches debouncing click listeners that forward taps to onScanClick, onDeleteClick,
 * onSaveClick, onPhoneClick, onBackClick and onEditAvatarClick. Views that carry a listener are
 * also kept here so unbind can detach those listeners later. After one unbind call, both the
 * fragment's fields and this object's view references are null, and a second call throws.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.ui.views.AwesomeInputLayout;

public class EditButtonFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here is how unbind recognises that the bindings were
   * already cleared.
   */
  private EditButtonFragment target;

  /**
   * Held only so unbind can remove the click listener from the scan view; the other five View
   * fields below follow the same pattern for their own views.
   */
  private View scanView;

  private View deleteView;

  private View saveView;

  private View phoneInputView;

  private View backView;

  private View avatarView;

  public EditButtonFragment_ViewBinding(final EditButtonFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing from source or the view is not of the
    // given class, so the layout must contain every id used here. The quoted text names the field
    // in that exception's message.
    target.mImeiLayout = Utils.findRequiredViewAsType(source, R.id.imei_layout, "field 'mImeiLayout'", LinearLayout.class);
    target.mImeiText = Utils.findRequiredViewAsType(source, R.id.imei, "field 'mImeiText'", EditText.class);
    // One lookup serves both the mImeiScan field and the onScanClick handler; castView then checks
    // that the view is an ImageView before it is assigned.
    view = Utils.findRequiredView(source, R.id.scan, "field 'mImeiScan' and method 'onScanClick'");
    target.mImeiScan = Utils.castView(view, R.id.scan, "field 'mImeiScan'", ImageView.class);
    scanView = view;
    // The debouncing listener ignores a repeat click that lands before the previous one has been
    // dispatched, so a quick double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanClick();
      }
    });
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'mNameText'", EditText.class);
    target.mPhoneText = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhoneText'", EditText.class);
    target.mInfoText = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfoText'", EditText.class);
    target.mUserPhoto = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mUserPhoto'", ImageView.class);
    target.mAvatarEmpty = Utils.findRequiredViewAsType(source, R.id.avatar_empty, "field 'mAvatarEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.delete, "field 'mDeleteButton' and method 'onDeleteClick'");
    target.mDeleteButton = Utils.castView(view, R.id.delete, "field 'mDeleteButton'", LinearLayout.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'mSaveButton' and method 'onSaveClick'");
    target.mSaveButton = Utils.castView(view, R.id.save, "field 'mSaveButton'", LinearLayout.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
    target.mSaveButtonText = Utils.findRequiredViewAsType(source, R.id.save_text, "field 'mSaveButtonText'", TextView.class);
    target.mImeiInputLayout = Utils.findRequiredViewAsType(source, R.id.imei_input_layout, "field 'mImeiInputLayout'", AwesomeInputLayout.class);
    target.mNameInputLayout = Utils.findRequiredViewAsType(source, R.id.first_name_input_layout, "field 'mNameInputLayout'", AwesomeInputLayout.class);
    view = Utils.findRequiredView(source, R.id.phone_input_layout, "field 'mPhoneInputLayout' and method 'onPhoneClick'");
    target.mPhoneInputLayout = Utils.castView(view, R.id.phone_input_layout, "field 'mPhoneInputLayout'", AwesomeInputLayout.class);
    phoneInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPhoneClick();
      }
    });
    target.mInfoInputLayout = Utils.findRequiredViewAsType(source, R.id.info_input_layout, "field 'mInfoInputLayout'", AwesomeInputLayout.class);
    // The back and avatar views bind only a method, so no fragment field is set for them; the view
    // is kept solely so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.avatar_container, "method 'onEditAvatarClick'");
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditAvatarClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditButtonFragment target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the old view hierarchy be released while the fragment
    // object itself may live on.
    target.mImeiLayout = null;
    target.mImeiText = null;
    target.mImeiScan = null;
    target.mNameText = null;
    target.mPhoneText = null;
    target.mInfoText = null;
    target.mUserPhoto = null;
    target.mAvatarEmpty = null;
    target.mDeleteButton = null;
    target.mSaveButton = null;
    target.mSaveButtonText = null;
    target.mImeiInputLayout = null;
    target.mNameInputLayout = null;
    target.mPhoneInputLayout = null;
    target.mInfoInputLayout = null;

    // Removing each listener breaks the path from the view back to the fragment, which the
    // anonymous listener holds through target; the view reference here is dropped afterwards.
    scanView.setOnClickListener(null);
    scanView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    phoneInputView.setOnClickListener(null);
    phoneInputView = null;
    backView.setOnClickListener(null);
    backView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
