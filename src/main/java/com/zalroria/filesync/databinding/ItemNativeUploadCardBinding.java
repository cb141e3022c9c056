/*
 * Gives typed access to the open button and the web link text of the item_native_upload_card
 * layout, whose root is a LinearLayout. inflate builds the view tree and passes its root to bind,
 * and bind can also wrap a root inflated elsewhere. Only two children are looked up, and a missing
 * one stops binding with an exception naming it.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class ItemNativeUploadCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button nativeUploadOpen;

  @NonNull
  public final TextView nativeUploadWebLink;

  private ItemNativeUploadCardBinding(@NonNull LinearLayout rootView,
      @NonNull Button nativeUploadOpen, @NonNull TextView nativeUploadWebLink) {
    this.rootView = rootView;
    this.nativeUploadOpen = nativeUploadOpen;
    this.nativeUploadWebLink = nativeUploadWebLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNativeUploadCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNativeUploadCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the call returns this card's root for bind; attaching, if asked for,
    // follows through addView.
    View root = inflater.inflate(R.layout.item_native_upload_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNativeUploadCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // native_upload_open is checked before native_upload_web_link, so when both are absent the
    // message names native_upload_open.
    missingId: {
      id = R.id.native_upload_open;
      Button nativeUploadOpen = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadOpen == null) {
        break missingId;
      }

      id = R.id.native_upload_web_link;
      TextView nativeUploadWebLink = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadWebLink == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout without any id lookup, so a wrong root type shows
      // up as ClassCastException rather than as the missing-view message.
      return new ItemNativeUploadCardBinding((LinearLayout) rootView, nativeUploadOpen,
          nativeUploadWebLink);
    }
    // id still holds the last id tried, which is the one that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
