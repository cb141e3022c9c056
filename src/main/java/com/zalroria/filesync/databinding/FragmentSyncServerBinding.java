/*
 * Binds the views of the fragment_sync_server layout, whose root is a ScrollView, into typed
 * fields so callers reach them without repeated lookups. Both inflate overloads end in bind, and
 * bind also accepts a root that was inflated elsewhere. bind resolves five children below the
 * root. Three of them are wrapped in their own card bindings, so each card's inner views are found
 * only inside that card's subtree. Any absent child stops construction with an exception naming
 * its resource.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class FragmentSyncServerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Wraps the documents card through ItemSyncCardBinding.bind on that card's root alone, so the
   * same inner ids in musicSyncCard resolve to that other card's own views.
   */
  @NonNull
  public final ItemSyncCardBinding documentsSyncCard;

  @NonNull
  public final ItemSyncCardBinding musicSyncCard;

  @NonNull
  public final TextView serverTitle;

  @NonNull
  public final TextView serversDisabledHint;

  @NonNull
  public final ItemWebUploadBinding webUploadCard;

  private FragmentSyncServerBinding(@NonNull ScrollView rootView,
      @NonNull ItemSyncCardBinding documentsSyncCard, @NonNull ItemSyncCardBinding musicSyncCard,
      @NonNull TextView serverTitle, @NonNull TextView serversDisabledHint,
      @NonNull ItemWebUploadBinding webUploadCard) {
    this.rootView = rootView;
    this.documentsSyncCard = documentsSyncCard;
    this.musicSyncCard = musicSyncCard;
    this.serverTitle = serverTitle;
    this.serversDisabledHint = serversDisabledHint;
    this.webUploadCard = webUploadCard;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSyncServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSyncServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root rather than parent, and bind needs that
    // root; attaching is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_sync_server, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncServerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // A break skips the return and lands on the throw, with id still holding the child that was
    // not found. Checks run in this fixed order, so if both server_title and web_upload_card are
    // absent the message names only server_title.
    missingId: {
      id = R.id.documents_sync_card;
      View documentsSyncCard = ViewBindings.findChildViewById(rootView, id);
      if (documentsSyncCard == null) {
        break missingId;
      }
      // Binding the nested card checks its own nine children; a gap there throws from
      // ItemSyncCardBinding.bind with that inner id rather than this one.
      ItemSyncCardBinding binding_documentsSyncCard = ItemSyncCardBinding.bind(documentsSyncCard);

      id = R.id.music_sync_card;
      View musicSyncCard = ViewBindings.findChildViewById(rootView, id);
      if (musicSyncCard == null) {
        break missingId;
      }
      ItemSyncCardBinding binding_musicSyncCard = ItemSyncCardBinding.bind(musicSyncCard);

      id = R.id.server_title;
      TextView serverTitle = ViewBindings.findChildViewById(rootView, id);
      if (serverTitle == null) {
        break missingId;
      }

      id = R.id.servers_disabled_hint;
      TextView serversDisabledHint = ViewBindings.findChildViewById(rootView, id);
      if (serversDisabledHint == null) {
        break missingId;
      }

      id = R.id.web_upload_card;
      View webUploadCard = ViewBindings.findChildViewById(rootView, id);
      if (webUploadCard == null) {
        break missingId;
      }
      ItemWebUploadBinding binding_webUploadCard = ItemWebUploadBinding.bind(webUploadCard);

      // The cast requires the layout root to be a ScrollView; any other root type fails with
      // ClassCastException, and only after every child was found.
      return new FragmentSyncServerBinding((ScrollView) rootView, binding_documentsSyncCard,
          binding_musicSyncCard, serverTitle, serversDisabledHint, binding_webUploadCard);
    }
    // Turns the numeric id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
