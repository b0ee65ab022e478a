/*
 * Wires CreateButtonActivity to its layout. Five required views go into the activity's fields, and
 * the save, avatar container and phone container views get click listeners that call onSaveClick,
 * onEditAvatarClick and onPhoneClick. unbind reverses all of this, so the binding keeps its own
 * references to the three clickable views to remove their listeners later.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class CreateButtonActivity_ViewBinding implements Unbinder {
    private CreateButtonActivity target;

    /**
     * These three view references exist only so unbind can remove the listeners set here.
     */
    private View saveView;
    private View avatarContainerView;
    private View phoneContainerView;

    public CreateButtonActivity_ViewBinding(CreateButtonActivity target, View source) {
        this.target = target;

        View view;
        target.mNameText = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'mNameText'", EditText.class);
        target.mPhoneText = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhoneText'", EditText.class);
        target.mInfoText = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfoText'", EditText.class);
        target.mUserPhoto = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mUserPhoto'", ImageView.class);
        target.mAvatarEmpty = Utils.findRequiredViewAsType(source, R.id.avatar_empty, "field 'mAvatarEmpty'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.save, "method 'onSaveClick'");
        saveView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so
        // a quick double tap fires the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.avatar_container, "method 'onEditAvatarClick'");
        avatarContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditAvatarClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.phone_container, "method 'onPhoneClick'");
        phoneContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhoneClick();
            }
        });
    }

    @Override
    public void unbind() {
        CreateButtonActivity target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameText = null;
        target.mPhoneText = null;
        target.mInfoText = null;
        target.mUserPhoto = null;
        target.mAvatarEmpty = null;

        // Listeners are removed before the view references are dropped, so a later tap no longer
        // reaches the activity.
        saveView.setOnClickListener(null);
        saveView = null;
        avatarContainerView.setOnClickListener(null);
        avatarContainerView = null;
        phoneContainerView.setOnClickListener(null);
        phoneContainerView = null;
    }
}
