/*
 * Wraps the toolbar_back layout, whose root is itself an appcompat Toolbar, so binding needs no
 * child lookups. inflate feeds the inflated root to bind, and bind exposes that same view as both
 * the root and the toolbar field.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalroria.filesync.R;

public final class ToolbarBackBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  private ToolbarBackBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toolbar_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBackBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at run time, so this test gives a null root a named
    // exception instead of a binding that holds nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an appcompat Toolbar throws ClassCastException here; toolbar and rootView
    // end up as the same object.
    Toolbar toolbar = (Toolbar) rootView;

    return new ToolbarBackBinding((Toolbar) rootView, toolbar);
  }
}
