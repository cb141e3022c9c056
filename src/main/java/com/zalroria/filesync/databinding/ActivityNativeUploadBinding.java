/*
 * Gives the upload screen typed access to its root LinearLayout, two TextViews, three buttons, a
 * Switch and a ProgressBar. Inflating goes through R.layout.activity_native_upload and then bind.
 * Bind looks up the seven children in the order the fields are declared and throws on the first
 * absent one, naming it by resource name. Callers read views through the public final fields and
 * the root through getRoot.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class ActivityNativeUploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nativeUploadAddress;

  @NonNull
  public final Button nativeUploadChoose;

  @NonNull
  public final Button nativeUploadChooseImage;

  /**
   * Typed as the framework android.widget.Switch, so in bind a view under this id that is not a
   * Switch or a subclass of it fails the assignment with ClassCastException.
   */
  @NonNull
  public final Switch nativeUploadDelete;

  @NonNull
  public final ProgressBar nativeUploadProgress;

  @NonNull
  public final Button nativeUploadSend;

  @NonNull
  public final TextView nativeUploadStatus;

  private ActivityNativeUploadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView nativeUploadAddress, @NonNull Button nativeUploadChoose,
      @NonNull Button nativeUploadChooseImage, @NonNull Switch nativeUploadDelete,
      @NonNull ProgressBar nativeUploadProgress, @NonNull Button nativeUploadSend,
      @NonNull TextView nativeUploadStatus) {
    this.rootView = rootView;
    this.nativeUploadAddress = nativeUploadAddress;
    this.nativeUploadChoose = nativeUploadChoose;
    this.nativeUploadChooseImage = nativeUploadChooseImage;
    this.nativeUploadDelete = nativeUploadDelete;
    this.nativeUploadProgress = nativeUploadProgress;
    this.nativeUploadSend = nativeUploadSend;
    this.nativeUploadStatus = nativeUploadStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, which leaves the caller to place
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done separately below, and
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_native_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeUploadBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break exits with id naming the absent view. If the
    // ProgressBar under native_upload_progress is not found, the first four views bind, the last
    // two are never looked up, and id equals R.id.native_upload_progress.
    missingId: {
      id = R.id.native_upload_address;
      TextView nativeUploadAddress = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadAddress == null) {
        break missingId;
      }

      id = R.id.native_upload_choose;
      Button nativeUploadChoose = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadChoose == null) {
        break missingId;
      }

      id = R.id.native_upload_choose_image;
      Button nativeUploadChooseImage = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadChooseImage == null) {
        break missingId;
      }

      id = R.id.native_upload_delete;
      Switch nativeUploadDelete = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadDelete == null) {
        break missingId;
      }

      id = R.id.native_upload_progress;
      ProgressBar nativeUploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadProgress == null) {
        break missingId;
      }

      id = R.id.native_upload_send;
      Button nativeUploadSend = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadSend == null) {
        break missingId;
      }

      id = R.id.native_upload_status;
      TextView nativeUploadStatus = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadStatus == null) {
        break missingId;
      }

      // Only reached when all seven views were found, so every field of the new instance is
      // non-null.
      return new ActivityNativeUploadBinding((LinearLayout) rootView, nativeUploadAddress,
          nativeUploadChoose, nativeUploadChooseImage, nativeUploadDelete, nativeUploadProgress,
          nativeUploadSend, nativeUploadStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the resource name, for example ending in
    // id/native_upload_status if that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
