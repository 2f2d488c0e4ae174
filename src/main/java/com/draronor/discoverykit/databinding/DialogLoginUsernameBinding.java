/*
 * Binds the views of the login dialog layout to typed fields. inflate turns the layout resource
 * into a view tree, and bind looks up eight required child views by resource ID and hands them to
 * the private constructor. getRoot gives back the LinearLayout at the top. Both inflate paths end
 * in bind, so an inflated tree and a tree passed in by the caller go through the same lookups and
 * the same failure rule. The fields are final and set once, and the object keeps no other state.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.IrisEditText;

public final class DialogLoginUsernameBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, whose narrowed return type lets callers use it as a
   * LinearLayout without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogLoginAccept;

  @NonNull
  public final Button dialogLoginCancel;

  @NonNull
  public final IrisEditText dialogLoginPassword;

  @NonNull
  public final Button dialogLoginRegionButton;

  @NonNull
  public final TextView dialogLoginTextError;

  @NonNull
  public final IrisEditText dialogLoginUsername;

  @NonNull
  public final TextInputLayout etPasswordLayout;

  @NonNull
  public final ProgressBar progressbar;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private DialogLoginUsernameBinding(@NonNull LinearLayout rootView,
      @NonNull Button dialogLoginAccept, @NonNull Button dialogLoginCancel,
      @NonNull IrisEditText dialogLoginPassword, @NonNull Button dialogLoginRegionButton,
      @NonNull TextView dialogLoginTextError, @NonNull IrisEditText dialogLoginUsername,
      @NonNull TextInputLayout etPasswordLayout, @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.dialogLoginAccept = dialogLoginAccept;
    this.dialogLoginCancel = dialogLoginCancel;
    this.dialogLoginPassword = dialogLoginPassword;
    this.dialogLoginRegionButton = dialogLoginRegionButton;
    this.dialogLoginTextError = dialogLoginTextError;
    this.dialogLoginUsername = dialogLoginUsername;
    this.etPasswordLayout = etPasswordLayout;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginUsernameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginUsernameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so LayoutInflater returns the new root rather than the
    // parent. The parent, when given, only supplies layout parameters, and attaching is done by
    // hand below. Passing true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_login_username, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginUsernameBinding bind(@NonNull View rootView) {
    // Each lookup writes its ID into id before searching, so when a break leaves the block, id
    // names the first missing view in this order. For example, if accept and cancel are found but
    // the password field is not, the error names dialog_login_password and the later views are
    // never searched.
    int id;
    missingId: {
      id = R.id.dialog_login_accept;
      Button dialogLoginAccept = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoginAccept == null) {
        break missingId;
      }

      id = R.id.dialog_login_cancel;
      Button dialogLoginCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoginCancel == null) {
        break missingId;
      }

      id = R.id.dialog_login_password;
      IrisEditText dialogLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoginPassword == null) {
        break missingId;
      }

      id = R.id.dialog_login_region_button;
      Button dialogLoginRegionButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoginRegionButton == null) {
        break missingId;
      }

      id = R.id.dialog_login_text_error;
      TextView dialogLoginTextError = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoginTextError == null) {
        break missingId;
      }

      id = R.id.dialog_login_username;
      IrisEditText dialogLoginUsername = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoginUsername == null) {
        break missingId;
      }

      id = R.id.etPasswordLayout;
      TextInputLayout etPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordLayout == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout; any other type throws
      // ClassCastException here instead of the missing-view error.
      return new DialogLoginUsernameBinding((LinearLayout) rootView, dialogLoginAccept,
          dialogLoginCancel, dialogLoginPassword, dialogLoginRegionButton, dialogLoginTextError,
          dialogLoginUsername, etPasswordLayout, progressbar);
    }
    // A missing view is reported by its full resource name, for example
    // com.draronor.discoverykit:id/dialog_login_accept, wrapped in a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
