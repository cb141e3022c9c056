/*
 * Gives the password dialog typed access to its root LinearLayout and two EditTexts under
 * profile_new_password and profile_old_password. Inflate builds R.layout.dialog_profile_password
 * and passes it to bind, which checks both ids before constructing the instance.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class DialogProfilePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText profileNewPassword;

  @NonNull
  public final EditText profileOldPassword;

  private DialogProfilePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull EditText profileNewPassword, @NonNull EditText profileOldPassword) {
    this.rootView = rootView;
    this.profileNewPassword = profileNewPassword;
    this.profileOldPassword = profileOldPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfilePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfilePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent contributes only layout params; attaching happens at
    // addView, which throws NullPointerException for a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_profile_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfilePasswordBinding bind(@NonNull View rootView) {
    int id;
    // The new-password field is looked up before the old one, so if both are absent the exception
    // names profile_new_password and the second lookup never runs.
    missingId: {
      id = R.id.profile_new_password;
      EditText profileNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (profileNewPassword == null) {
        break missingId;
      }

      id = R.id.profile_old_password;
      EditText profileOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (profileOldPassword == null) {
        break missingId;
      }

      return new DialogProfilePasswordBinding((LinearLayout) rootView, profileNewPassword,
          profileOldPassword);
    }
    // id is whichever lookup broke out of the block; its resource name completes the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
