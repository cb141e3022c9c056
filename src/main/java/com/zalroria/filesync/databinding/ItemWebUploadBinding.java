/*
 * Binds the item_web_upload card, a LinearLayout, to ten typed children: four buttons, four text
 * views, a progress bar and an image view. FragmentSyncServerBinding reaches it through its
 * webUploadCard field by calling bind on that card's root, and a standalone caller can inflate it
 * directly. bind fills every field before the private constructor runs, so an instance never holds
 * a null child. A child that cannot be found ends binding with an exception naming its resource.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class ItemWebUploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button chooseWebFolder;

  @NonNull
  public final Button copyWebAddress;

  @NonNull
  public final Button startWebUpload;

  @NonNull
  public final Button stopWebUpload;

  @NonNull
  public final TextView webUploadAddress;

  @NonNull
  public final TextView webUploadFolder;

  @NonNull
  public final ProgressBar webUploadProgress;

  @NonNull
  public final TextView webUploadProgressText;

  @NonNull
  public final ImageView webUploadQr;

  @NonNull
  public final TextView webUploadStatus;

  private ItemWebUploadBinding(@NonNull LinearLayout rootView, @NonNull Button chooseWebFolder,
      @NonNull Button copyWebAddress, @NonNull Button startWebUpload,
      @NonNull Button stopWebUpload, @NonNull TextView webUploadAddress,
      @NonNull TextView webUploadFolder, @NonNull ProgressBar webUploadProgress,
      @NonNull TextView webUploadProgressText, @NonNull ImageView webUploadQr,
      @NonNull TextView webUploadStatus) {
    this.rootView = rootView;
    this.chooseWebFolder = chooseWebFolder;
    this.copyWebAddress = copyWebAddress;
    this.startWebUpload = startWebUpload;
    this.stopWebUpload = stopWebUpload;
    this.webUploadAddress = webUploadAddress;
    this.webUploadFolder = webUploadFolder;
    this.webUploadProgress = webUploadProgress;
    this.webUploadProgressText = webUploadProgressText;
    this.webUploadQr = webUploadQr;
    this.webUploadStatus = webUploadStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWebUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWebUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is this card's root; if attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_web_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWebUploadBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Checks follow the fields' alphabetical order, which fixes which id is reported. With both
    // web_upload_qr and copy_web_address gone, copy_web_address, the second lookup, is named.
    missingId: {
      id = R.id.choose_web_folder;
      Button chooseWebFolder = ViewBindings.findChildViewById(rootView, id);
      if (chooseWebFolder == null) {
        break missingId;
      }

      id = R.id.copy_web_address;
      Button copyWebAddress = ViewBindings.findChildViewById(rootView, id);
      if (copyWebAddress == null) {
        break missingId;
      }

      id = R.id.start_web_upload;
      Button startWebUpload = ViewBindings.findChildViewById(rootView, id);
      if (startWebUpload == null) {
        break missingId;
      }

      id = R.id.stop_web_upload;
      Button stopWebUpload = ViewBindings.findChildViewById(rootView, id);
      if (stopWebUpload == null) {
        break missingId;
      }

      id = R.id.web_upload_address;
      TextView webUploadAddress = ViewBindings.findChildViewById(rootView, id);
      if (webUploadAddress == null) {
        break missingId;
      }

      id = R.id.web_upload_folder;
      TextView webUploadFolder = ViewBindings.findChildViewById(rootView, id);
      if (webUploadFolder == null) {
        break missingId;
      }

      id = R.id.web_upload_progress;
      ProgressBar webUploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (webUploadProgress == null) {
        break missingId;
      }

      id = R.id.web_upload_progress_text;
      TextView webUploadProgressText = ViewBindings.findChildViewById(rootView, id);
      if (webUploadProgressText == null) {
        break missingId;
      }

      id = R.id.web_upload_qr;
      // The result is assigned to an ImageView, so a view with this id of another type fails here
      // with ClassCastException rather than with the missing-view exception.
      ImageView webUploadQr = ViewBindings.findChildViewById(rootView, id);
      if (webUploadQr == null) {
        break missingId;
      }

      id = R.id.web_upload_status;
      TextView webUploadStatus = ViewBindings.findChildViewById(rootView, id);
      if (webUploadStatus == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned a view; the root must be a LinearLayout for the
      // cast.
      return new ItemWebUploadBinding((LinearLayout) rootView, chooseWebFolder, copyWebAddress,
          startWebUpload, stopWebUpload, webUploadAddress, webUploadFolder, webUploadProgress,
          webUploadProgressText, webUploadQr, webUploadStatus);
    }
    // Resolving the name uses the resources of the root's context; id is the last one tried.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though no null was dereferenced, so callers that
    // handle missing views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
