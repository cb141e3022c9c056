/*
 * Holds typed references to the three buttons and two text views of the fragment_wifi_direct
 * layout, rooted at a ScrollView. Both inflate overloads inflate that layout and hand the result
 * to bind, which is also the entry point for a root inflated elsewhere. bind looks each child up
 * once, below the root. It either builds the binding with all five or throws naming the first one
 * missing. No child binding is nested here, so every field is a plain view.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class FragmentWifiDirectBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button connectWifiDirect;

  @NonNull
  public final Button disconnectWifiDirect;

  @NonNull
  public final Button startWifiDirect;

  @NonNull
  public final TextView wifiInstructions;

  @NonNull
  public final TextView wifiStatus;

  private FragmentWifiDirectBinding(@NonNull ScrollView rootView,
      @NonNull Button connectWifiDirect, @NonNull Button disconnectWifiDirect,
      @NonNull Button startWifiDirect, @NonNull TextView wifiInstructions,
      @NonNull TextView wifiStatus) {
    this.rootView = rootView;
    this.connectWifiDirect = connectWifiDirect;
    this.disconnectWifiDirect = disconnectWifiDirect;
    this.startWifiDirect = startWifiDirect;
    this.wifiInstructions = wifiInstructions;
    this.wifiStatus = wifiStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWifiDirectBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's own layout_ attributes get no parent to apply to; the caller
    // adds the root to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWifiDirectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the new root, not parent, because attach is false. If attachToParent is true it is
    // added by addView right after, which gives the same tree as attaching during inflation while
    // keeping the root for bind.
    View root = inflater.inflate(R.layout.fragment_wifi_direct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWifiDirectBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Lookups go connect, disconnect, start, instructions, status, and the first null wins: a
    // layout missing both wifi_status and start_wifi_direct reports start_wifi_direct.
    missingId: {
      id = R.id.connect_wifi_direct;
      Button connectWifiDirect = ViewBindings.findChildViewById(rootView, id);
      if (connectWifiDirect == null) {
        break missingId;
      }

      id = R.id.disconnect_wifi_direct;
      Button disconnectWifiDirect = ViewBindings.findChildViewById(rootView, id);
      if (disconnectWifiDirect == null) {
        break missingId;
      }

      id = R.id.start_wifi_direct;
      Button startWifiDirect = ViewBindings.findChildViewById(rootView, id);
      if (startWifiDirect == null) {
        break missingId;
      }

      id = R.id.wifi_instructions;
      TextView wifiInstructions = ViewBindings.findChildViewById(rootView, id);
      if (wifiInstructions == null) {
        break missingId;
      }

      id = R.id.wifi_status;
      TextView wifiStatus = ViewBindings.findChildViewById(rootView, id);
      if (wifiStatus == null) {
        break missingId;
      }

      // All five references are non-null here, matching the @NonNull fields; the cast fails if the
      // layout root is not a ScrollView.
      return new FragmentWifiDirectBinding((ScrollView) rootView, connectWifiDirect,
          disconnectWifiDirect, startWifiDirect, wifiInstructions, wifiStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
