package org.quadarix.gnotes.scrollwidget;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.quadarix.gnotes.GNotesDetailActivity;
import org.quadarix.gnotes.NotesListActivity;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;

public final class ScrollWidgetIntents extends ScrollWidgetRemoteViewsFactory<FolderDataProvider> {

  public ScrollWidgetIntents(Context context, int appWidgetId) {
    super(context, appWidgetId, new FolderDataProvider(context, appWidgetId));
  }

  /**
   * see @ScrollWidgetRemoteViewsFactory.
   * @param noteId long, note identifier
   * @return Intent, A launch intent to open the note
   */
  @Override
  protected final Intent buildNoteIntent(long noteId) {
    // The note id goes in the data Uri, giving each note a distinct intent.
    Intent intent = new Intent(context, GNotesDetailActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(ContentUris.withAppendedId(Uri.EMPTY, noteId));
    return intent;
  }

  /**
   * see @ScrollWidgetRemoteViewsFactory.
   * @return PendingIntent, An insert broadcast to create a note
   */
  @Override
  protected final PendingIntent buildAddNoteIntent(long userId, long folderId) {
    Intent addNoteIntent = new Intent();
    // Addressed to the receiver: a manifest receiver gets no implicit broadcast (Android 8 on).
    addNoteIntent.setClass(context, WidgetInsertReceive.class);
    addNoteIntent.setAction("org.quadarix.gnotes.action.WIDGET_INSERT");
    // The list identifier values go in the data Uri, so each list gets its own pending broadcast
    // although all use request code 0.
    addNoteIntent.setDataAndType(ContentUris.withAppendedId(
        ContentUris.withAppendedId(Uri.EMPTY, userId), folderId),
        "vnd.android.cursor.item/org.quadarix.gnotes.note");
    addNoteIntent.putExtra("note_list_identifier",
        NoteListIdentifier.createFor(userId, folderId));
    PendingIntent addPendingIntent = PendingIntent.getBroadcast(context,
        0, addNoteIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    return addPendingIntent;
  }

  @Override
  protected final PendingIntent buildOpenListIntent(long folderId) {
    Intent appIntent = new Intent(context, NotesListActivity.class);
    appIntent.putExtra("current_folder", folderId);
    appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    // The folder id is placed in the data Uri as well as the extra. Both pending intents use
    // request code 0, so a distinct Uri is what keeps lists for different folders from sharing one
    // pending intent.
    appIntent.setData(ContentUris.withAppendedId(Uri.EMPTY, folderId));
    PendingIntent appPendingIntent = PendingIntent.getActivity(
        context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    return appPendingIntent;
  }
}
