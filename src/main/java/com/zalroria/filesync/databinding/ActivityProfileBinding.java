/*
 * Gives the profile screen typed access to its root LinearLayout and twelve child views: three
 * TextViews, three EditTexts, four buttons and two nested LinearLayouts. Either inflate overload
 * builds R.layout.activity_profile and passes it to bind. Bind resolves the twelve ids in
 * declaration order and throws on the first absent one.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class ActivityProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView profileAccount;

  @NonNull
  public final Button profileContinue;

  @NonNull
  public final TextView profileDevice;

  @NonNull
  public final EditText profileEmail;

  /**
   * A LinearLayout found below the root and distinct from rootView; profileSignedIn further down
   * is another nested one.
   */
  @NonNull
  public final LinearLayout profileLogin;

  @NonNull
  public final Button profileManagePassword;

  @NonNull
  public final EditText profilePassword;

  @NonNull
  public final EditText profilePin;

  @NonNull
  public final Button profileResend;

  @NonNull
  public final Button profileSignOut;

  @NonNull
  public final LinearLayout profileSignedIn;

  @NonNull
  public final TextView profileStatus;

  private ActivityProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView profileAccount,
      @NonNull Button profileContinue, @NonNull TextView profileDevice,
      @NonNull EditText profileEmail, @NonNull LinearLayout profileLogin,
      @NonNull Button profileManagePassword, @NonNull EditText profilePassword,
      @NonNull EditText profilePin, @NonNull Button profileResend, @NonNull Button profileSignOut,
      @NonNull LinearLayout profileSignedIn, @NonNull TextView profileStatus) {
    this.rootView = rootView;
    this.profileAccount = profileAccount;
    this.profileContinue = profileContinue;
    this.profileDevice = profileDevice;
    this.profileEmail = profileEmail;
    this.profileLogin = profileLogin;
    this.profileManagePassword = profileManagePassword;
    this.profilePassword = profilePassword;
    this.profilePin = profilePin;
    this.profileResend = profileResend;
    this.profileSignOut = profileSignOut;
    this.profileSignedIn = profileSignedIn;
    this.profileStatus = profileStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for layout params because attachToRoot is false.
    // addView then attaches the root when asked, and throws NullPointerException for a null parent
    // in that case.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so breaking out leaves id on the first absent view. If
    // profile_pin is the only absent one, the seven views before it bind, the last four are never
    // looked up, and id is R.id.profile_pin.
    missingId: {
      id = R.id.profile_account;
      TextView profileAccount = ViewBindings.findChildViewById(rootView, id);
      if (profileAccount == null) {
        break missingId;
      }

      id = R.id.profile_continue;
      Button profileContinue = ViewBindings.findChildViewById(rootView, id);
      if (profileContinue == null) {
        break missingId;
      }

      id = R.id.profile_device;
      TextView profileDevice = ViewBindings.findChildViewById(rootView, id);
      if (profileDevice == null) {
        break missingId;
      }

      id = R.id.profile_email;
      EditText profileEmail = ViewBindings.findChildViewById(rootView, id);
      if (profileEmail == null) {
        break missingId;
      }

      id = R.id.profile_login;
      // findChildViewById is generic in its return type, so the type check happens at this
      // assignment: a view under profile_login that is not a LinearLayout throws
      // ClassCastException here rather than breaking out of the block.
      LinearLayout profileLogin = ViewBindings.findChildViewById(rootView, id);
      if (profileLogin == null) {
        break missingId;
      }

      id = R.id.profile_manage_password;
      Button profileManagePassword = ViewBindings.findChildViewById(rootView, id);
      if (profileManagePassword == null) {
        break missingId;
      }

      id = R.id.profile_password;
      EditText profilePassword = ViewBindings.findChildViewById(rootView, id);
      if (profilePassword == null) {
        break missingId;
      }

      id = R.id.profile_pin;
      EditText profilePin = ViewBindings.findChildViewById(rootView, id);
      if (profilePin == null) {
        break missingId;
      }

      id = R.id.profile_resend;
      Button profileResend = ViewBindings.findChildViewById(rootView, id);
      if (profileResend == null) {
        break missingId;
      }

      id = R.id.profile_sign_out;
      Button profileSignOut = ViewBindings.findChildViewById(rootView, id);
      if (profileSignOut == null) {
        break missingId;
      }

      id = R.id.profile_signed_in;
      LinearLayout profileSignedIn = ViewBindings.findChildViewById(rootView, id);
      if (profileSignedIn == null) {
        break missingId;
      }

      id = R.id.profile_status;
      TextView profileStatus = ViewBindings.findChildViewById(rootView, id);
      if (profileStatus == null) {
        break missingId;
      }

      // All twelve lookups succeeded; the root itself is only type-checked by this cast, which
      // throws ClassCastException if it is not a LinearLayout.
      return new ActivityProfileBinding((LinearLayout) rootView, profileAccount, profileContinue,
          profileDevice, profileEmail, profileLogin, profileManagePassword, profilePassword,
          profilePin, profileResend, profileSignOut, profileSignedIn, profileStatus);
    }
    // Builds the message from the resource name of the id left by the break, ending in
    // id/profile_pin in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
