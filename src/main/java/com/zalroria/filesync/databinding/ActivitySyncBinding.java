/*
 * Gives the sync screen typed access to its root LinearLayout, a FrameLayout container and a
 * Material Components TabLayout. Bind looks up the container before the tabs and throws on the
 * first that is absent. The inflate overloads build R.layout.activity_sync and pass it to bind.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.zalroria.filesync.R;

public final class ActivitySyncBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout syncTabContainer;

  @NonNull
  public final TabLayout syncTabs;

  private ActivitySyncBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout syncTabContainer, @NonNull TabLayout syncTabs) {
    this.rootView = rootView;
    this.syncTabContainer = syncTabContainer;
    this.syncTabs = syncTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySyncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; addView attaches the root separately and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySyncBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so if the container is found but the tabs are not, id holds
    // R.id.sync_tabs when the block is left.
    missingId: {
      id = R.id.sync_tab_container;
      FrameLayout syncTabContainer = ViewBindings.findChildViewById(rootView, id);
      if (syncTabContainer == null) {
        break missingId;
      }

      id = R.id.sync_tabs;
      TabLayout syncTabs = ViewBindings.findChildViewById(rootView, id);
      if (syncTabs == null) {
        break missingId;
      }

      // Reached with both views found; the cast fails if the root is not a LinearLayout.
      return new ActivitySyncBinding((LinearLayout) rootView, syncTabContainer, syncTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
