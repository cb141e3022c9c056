/*
 * Maps the item_sync_card layout, a LinearLayout card, to typed fields: title and status texts, a
 * progress bar with its text, four buttons and a LinearLayout named serverActions.
 * FragmentSyncServerBinding binds two separate copies of this card by calling bind on each card
 * root. Lookups search only below the given root, so the same ids in two cards resolve to each
 * card's own views. Construction either succeeds with all nine children found or throws naming the
 * first absent one.
 */
package com.zalroria.filesync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.filesync.R;

public final class ItemSyncCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button chooseSyncFolder;

  @NonNull
  public final Button runSyncClient;

  /**
   * Only the container itself is bound here; the start and stop buttons are found from the card
   * root like every other child, wherever they sit in the tree.
   */
  @NonNull
  public final LinearLayout serverActions;

  @NonNull
  public final Button startSyncServer;

  @NonNull
  public final Button stopSyncServer;

  @NonNull
  public final TextView syncCardTitle;

  @NonNull
  public final ProgressBar syncServerProgress;

  @NonNull
  public final TextView syncServerProgressText;

  @NonNull
  public final TextView syncStatus;

  private ItemSyncCardBinding(@NonNull LinearLayout rootView, @NonNull Button chooseSyncFolder,
      @NonNull Button runSyncClient, @NonNull LinearLayout serverActions,
      @NonNull Button startSyncServer, @NonNull Button stopSyncServer,
      @NonNull TextView syncCardTitle, @NonNull ProgressBar syncServerProgress,
      @NonNull TextView syncServerProgressText, @NonNull TextView syncStatus) {
    this.rootView = rootView;
    this.chooseSyncFolder = chooseSyncFolder;
    this.runSyncClient = runSyncClient;
    this.serverActions = serverActions;
    this.startSyncServer = startSyncServer;
    this.stopSyncServer = stopSyncServer;
    this.syncCardTitle = syncCardTitle;
    this.syncServerProgress = syncServerProgress;
    this.syncServerProgressText = syncServerProgressText;
    this.syncStatus = syncStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSyncCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSyncCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding by hand keeps root as the card's LinearLayout, which bind casts;
    // with attach true the inflater would return parent instead.
    View root = inflater.inflate(R.layout.item_sync_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSyncCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Nine lookups run in field-name order. For a card lacking both sync_status and
    // run_sync_client, the break comes at run_sync_client, the second check, and that name is
    // reported.
    missingId: {
      id = R.id.choose_sync_folder;
      Button chooseSyncFolder = ViewBindings.findChildViewById(rootView, id);
      if (chooseSyncFolder == null) {
        break missingId;
      }

      id = R.id.run_sync_client;
      Button runSyncClient = ViewBindings.findChildViewById(rootView, id);
      if (runSyncClient == null) {
        break missingId;
      }

      id = R.id.server_actions;
      // The declared type picks the generic result of findChildViewById, so a view with this id
      // that is not a LinearLayout fails with ClassCastException at this assignment, not with the
      // missing-view message.
      LinearLayout serverActions = ViewBindings.findChildViewById(rootView, id);
      if (serverActions == null) {
        break missingId;
      }

      id = R.id.start_sync_server;
      Button startSyncServer = ViewBindings.findChildViewById(rootView, id);
      if (startSyncServer == null) {
        break missingId;
      }

      id = R.id.stop_sync_server;
      Button stopSyncServer = ViewBindings.findChildViewById(rootView, id);
      if (stopSyncServer == null) {
        break missingId;
      }

      id = R.id.sync_card_title;
      TextView syncCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (syncCardTitle == null) {
        break missingId;
      }

      id = R.id.sync_server_progress;
      ProgressBar syncServerProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncServerProgress == null) {
        break missingId;
      }

      id = R.id.sync_server_progress_text;
      TextView syncServerProgressText = ViewBindings.findChildViewById(rootView, id);
      if (syncServerProgressText == null) {
        break missingId;
      }

      id = R.id.sync_status;
      TextView syncStatus = ViewBindings.findChildViewById(rootView, id);
      if (syncStatus == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child is found, so a wrong root type
      // surfaces only once the children are complete.
      return new ItemSyncCardBinding((LinearLayout) rootView, chooseSyncFolder, runSyncClient,
          serverActions, startSyncServer, stopSyncServer, syncCardTitle, syncServerProgress,
          syncServerProgressText, syncStatus);
    }
    // getResourceName gives the package, type and entry name, in the form package:id/sync_status,
    // which goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
