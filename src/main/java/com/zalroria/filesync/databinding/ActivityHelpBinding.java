/*
 * Gives the help screen typed access to its root LinearLayout, one status TextView and six
 * buttons. Both inflate overloads build the tree from R.layout.activity_help and hand it to bind.
 * Bind looks up each child by id in a fixed order and throws on the first one that is absent, and
 * it can also wrap a tree inflated elsewhere. The private constructor sets every final field once,
 * so instances come only from bind.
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

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactStatus;

  @NonNull
  public final Button emailSupport;

  @NonNull
  public final Button facebookGroup;

  @NonNull
  public final Button followPage;

  @NonNull
  public final Button messengerContact;

  @NonNull
  public final Button redditSupport;

  @NonNull
  public final Button telegramContact;

  private ActivityHelpBinding(@NonNull LinearLayout rootView, @NonNull TextView contactStatus,
      @NonNull Button emailSupport, @NonNull Button facebookGroup, @NonNull Button followPage,
      @NonNull Button messengerContact, @NonNull Button redditSupport,
      @NonNull Button telegramContact) {
    this.rootView = rootView;
    this.contactStatus = contactStatus;
    this.emailSupport = emailSupport;
    this.facebookGroup = facebookGroup;
    this.followPage = followPage;
    this.messengerContact = messengerContact;
    this.redditSupport = redditSupport;
    this.telegramContact = telegramContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent is used only for layout params; attaching is done by
    // addView, which throws NullPointerException if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each lookup means a break leaves id on the view that was not found: if
    // contact_status is found but email_support is not, id holds R.id.email_support after the
    // block.
    missingId: {
      id = R.id.contact_status;
      TextView contactStatus = ViewBindings.findChildViewById(rootView, id);
      if (contactStatus == null) {
        break missingId;
      }

      id = R.id.email_support;
      Button emailSupport = ViewBindings.findChildViewById(rootView, id);
      if (emailSupport == null) {
        break missingId;
      }

      id = R.id.facebook_group;
      Button facebookGroup = ViewBindings.findChildViewById(rootView, id);
      if (facebookGroup == null) {
        break missingId;
      }

      id = R.id.follow_page;
      Button followPage = ViewBindings.findChildViewById(rootView, id);
      if (followPage == null) {
        break missingId;
      }

      id = R.id.messenger_contact;
      Button messengerContact = ViewBindings.findChildViewById(rootView, id);
      if (messengerContact == null) {
        break missingId;
      }

      id = R.id.reddit_support;
      Button redditSupport = ViewBindings.findChildViewById(rootView, id);
      if (redditSupport == null) {
        break missingId;
      }

      id = R.id.telegram_contact;
      Button telegramContact = ViewBindings.findChildViewById(rootView, id);
      if (telegramContact == null) {
        break missingId;
      }

      return new ActivityHelpBinding((LinearLayout) rootView, contactStatus, emailSupport,
          facebookGroup, followPage, messengerContact, redditSupport, telegramContact);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break, with the message naming the absent view by its package:type/name
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
