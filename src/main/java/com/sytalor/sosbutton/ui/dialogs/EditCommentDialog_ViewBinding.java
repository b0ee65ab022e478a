/*
 * Connects EditCommentDialog to its layout. The constructor fills the comment field, the send
 * button and its label, and sends clicks on send and cancel to the dialog's handlers. unbind
 * clears those three fields and detaches both click listeners, and it may run only once.
 */
package com.sytalor.sosbutton.ui.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class EditCommentDialog_ViewBinding implements Unbinder {
  private EditCommentDialog target;

  private View sendCommentView;

  private View cancelView;

  public EditCommentDialog_ViewBinding(final EditCommentDialog target, View source) {
    this.target = target;

    View view;
    target.mCommentEditText = Utils.findRequiredViewAsType(source, R.id.info, "field 'mCommentEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_comment, "field 'mSendCommentButton' and method 'onSendCommentClicked'");
    // The send view is both a field and a click target, so it is looked up once and then cast to
    // LinearLayout. castView throws if the view has any other type.
    target.mSendCommentButton = Utils.castView(view, R.id.send_comment, "field 'mSendCommentButton'", LinearLayout.class);
    sendCommentView = view;
    // Clicks pass through ButterKnife's debouncing listener before the dialog's own isClickAllowed
    // check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendCommentClicked();
      }
    });
    target.mSendCommentButtonText = Utils.findRequiredViewAsType(source, R.id.send_comment_text, "field 'mSendCommentButtonText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EditCommentDialog target = this.target;
    // Because target is cleared first, a repeat call fails here and never touches the views that
    // were already detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommentEditText = null;
    target.mSendCommentButton = null;
    target.mSendCommentButtonText = null;

    sendCommentView.setOnClickListener(null);
    sendCommentView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
