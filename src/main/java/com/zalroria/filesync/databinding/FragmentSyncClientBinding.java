/*
 * Gives the sync client screen typed access to its root ScrollView, an address EditText, a title
 * TextView and three included cards, each wrapped in its own nested binding. Bind looks up five
 * ids in order. For each card it first finds the included view as a plain View and then hands it
 * to that card's binding class, so a card is bound only after its own view is found. The inflate
 * overloads build R.layout.fragment_sync_client and pass it to bind.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class FragmentSyncClientBinding implements ViewBinding {
  /**
   * The root is a ScrollView, so bind casts to that type and getRoot returns it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText clientAddress;

  @NonNull
  public final TextView clientTitle;

  /**
   * documentsSyncCard and musicSyncCard share the ItemSyncCardBinding type but wrap views found
   * under two different ids.
   */
  @NonNull
  public final ItemSyncCardBinding documentsSyncCard;

  @NonNull
  public final ItemSyncCardBinding musicSyncCard;

  @NonNull
  public final ItemNativeUploadCardBinding nativeUploadCard;

  private FragmentSyncClientBinding(@NonNull ScrollView rootView, @NonNull EditText clientAddress,
      @NonNull TextView clientTitle, @NonNull ItemSyncCardBinding documentsSyncCard,
      @NonNull ItemSyncCardBinding musicSyncCard,
      @NonNull ItemNativeUploadCardBinding nativeUploadCard) {
    this.rootView = rootView;
    this.clientAddress = clientAddress;
    this.clientTitle = clientTitle;
    this.documentsSyncCard = documentsSyncCard;
    this.musicSyncCard = musicSyncCard;
    this.nativeUploadCard = nativeUploadCard;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSyncClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSyncClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from parent here; addView attaches afterwards and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sync_client, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncClientBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.client_address;
      EditText clientAddress = ViewBindings.findChildViewById(rootView, id);
      if (clientAddress == null) {
        break missingId;
      }

      id = R.id.client_title;
      TextView clientTitle = ViewBindings.findChildViewById(rootView, id);
      if (clientTitle == null) {
        break missingId;
      }

      id = R.id.documents_sync_card;
      View documentsSyncCard = ViewBindings.findChildViewById(rootView, id);
      if (documentsSyncCard == null) {
        break missingId;
      }
      // An exception from the nested bind leaves this method directly and bypasses the missing-id
      // message built below.
      ItemSyncCardBinding binding_documentsSyncCard = ItemSyncCardBinding.bind(documentsSyncCard);

      id = R.id.music_sync_card;
      View musicSyncCard = ViewBindings.findChildViewById(rootView, id);
      if (musicSyncCard == null) {
        break missingId;
      }
      ItemSyncCardBinding binding_musicSyncCard = ItemSyncCardBinding.bind(musicSyncCard);

      id = R.id.native_upload_card;
      View nativeUploadCard = ViewBindings.findChildViewById(rootView, id);
      if (nativeUploadCard == null) {
        break missingId;
      }
      ItemNativeUploadCardBinding binding_nativeUploadCard = ItemNativeUploadCardBinding.bind(nativeUploadCard);

      return new FragmentSyncClientBinding((ScrollView) rootView, clientAddress, clientTitle,
          binding_documentsSyncCard, binding_musicSyncCard, binding_nativeUploadCard);
    }
    // Covers only the five ids looked up here; for example, an absent native_upload_card leaves id
    // as R.id.native_upload_card after both sync cards have been bound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
