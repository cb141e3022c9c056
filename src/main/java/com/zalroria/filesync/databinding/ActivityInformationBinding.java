/*
 * Gives the information screen typed access to its root LinearLayout and six TextViews. The
 * one-argument inflate delegates to the three-argument form, which inflates
 * R.layout.activity_information and passes the result to bind. Bind resolves the six ids in a
 * fixed order and either returns a fully populated instance or throws, so no field is null after
 * construction.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class ActivityInformationBinding implements ViewBinding {
  /**
   * Returned by getRoot, which narrows the View return type of the ViewBinding interface to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView developer;

  @NonNull
  public final TextView informationBuildDate;

  @NonNull
  public final TextView informationTitle;

  @NonNull
  public final TextView informationUpdateLink;

  @NonNull
  public final TextView informationUpdateStatus;

  @NonNull
  public final TextView informationVersion;

  private ActivityInformationBinding(@NonNull LinearLayout rootView, @NonNull TextView developer,
      @NonNull TextView informationBuildDate, @NonNull TextView informationTitle,
      @NonNull TextView informationUpdateLink, @NonNull TextView informationUpdateStatus,
      @NonNull TextView informationVersion) {
    this.rootView = rootView;
    this.developer = developer;
    this.informationBuildDate = informationBuildDate;
    this.informationTitle = informationTitle;
    this.informationUpdateLink = informationUpdateLink;
    this.informationUpdateStatus = informationUpdateStatus;
    this.informationVersion = informationVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent's layout params apply to the root
    // without attaching it; attaching is left to the explicit addView, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInformationBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block serves as an early exit: any null lookup breaks out with id still holding
    // that lookup's id, which skips the return. For instance, if only information_update_link is
    // absent, the first three lookups succeed and id ends as R.id.information_update_link.
    missingId: {
      id = R.id.developer;
      TextView developer = ViewBindings.findChildViewById(rootView, id);
      if (developer == null) {
        break missingId;
      }

      id = R.id.information_build_date;
      TextView informationBuildDate = ViewBindings.findChildViewById(rootView, id);
      if (informationBuildDate == null) {
        break missingId;
      }

      id = R.id.information_title;
      TextView informationTitle = ViewBindings.findChildViewById(rootView, id);
      if (informationTitle == null) {
        break missingId;
      }

      id = R.id.information_update_link;
      TextView informationUpdateLink = ViewBindings.findChildViewById(rootView, id);
      if (informationUpdateLink == null) {
        break missingId;
      }

      id = R.id.information_update_status;
      TextView informationUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (informationUpdateStatus == null) {
        break missingId;
      }

      id = R.id.information_version;
      TextView informationVersion = ViewBindings.findChildViewById(rootView, id);
      if (informationVersion == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a different root type fails here
      // with ClassCastException.
      return new ActivityInformationBinding((LinearLayout) rootView, developer,
          informationBuildDate, informationTitle, informationUpdateLink, informationUpdateStatus,
          informationVersion);
    }
    // getResourceName converts the failing id to a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
