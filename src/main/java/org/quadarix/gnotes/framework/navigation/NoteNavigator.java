/*
 * Opens notes from a list screen. It keeps a NoteListModel that setListIdentifier loads, and
 * openNote builds an intent for GNotesDetailActivity carrying that model's current identifier, so
 * the identifier sent is whatever the last load set. signIn starts the login flow and logs an
 * event.
 */
package org.quadarix.gnotes.framework.navigation;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import org.quadarix.gnotes.GNotesDetailActivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.framework.model.list.NoteListModel;
import org.quadarix.gnotes.framework.model.list.NoteListProvider;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;
import org.quadarix.gnotes.framework.view.notelist.ActivityProvider;
import org.quadarix.gnotes.helper.StorageChecker;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.SystemUtils;

public final class NoteNavigator {
  private ActivityProvider view;
  private NoteListProvider listModel;

  public NoteNavigator(ActivityProvider view) {
    this.view = view;
    this.listModel = new NoteListModel();
  }

  public final NoteListProvider setListIdentifier(NoteListRequest request) {
    listModel.load(request);
    return listModel;
  }

  public final void signIn() {
    ActivityUtils.startLogin(view.getHostActivity());
    GoogleAnalyticsHelper.sendEvent("home", "other", "sign_in");
  }

  public final void openNote(long noteId, Kind kind) {
    Activity detailsActivity = view.getHostActivity();
    new StorageChecker();
    // Returns without starting anything when storage is not available.
    if (!StorageChecker.checkStorageAvailable(detailsActivity)) {
      return;
    }
    final Intent intent;
    intent = new Intent(detailsActivity, GNotesDetailActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // A positive id views that note, with the id appended as the last path segment of Uri.EMPTY;
    // an id of zero or below starts a new note with ACTION_INSERT instead.
    if (noteId > 0) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(ContentUris.withAppendedId(Uri.EMPTY, noteId));
    } else {
      intent.setAction(Intent.ACTION_INSERT);
    }
    // The kind is passed by its enum name; a null kind adds no extra.
    if (kind != null) {
      intent.putExtra("notes_kind", kind.name());
    }
    intent.putExtra("note_list_identifier", listModel.getIdentifier());
    intent.putExtra("from_note_list", true);
    ActivityUtils.startActivitySafely(detailsActivity, intent);
    // The slide-in transition is applied only when isLargeScreen reports false.
    if (!SystemUtils.isLargeScreen(detailsActivity)) {
      detailsActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
  }
}
