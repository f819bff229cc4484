/*
 * Read-only content provider that returns a cursor of notes for one widget. It takes the widget id
 * from the URI, loads that widget's stored style, and builds a folder filter and sort order from
 * it before querying notes. Insert, update and delete change nothing and return 0 or null.
 */
package org.quadarix.gnotes.scrollwidget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.scrollwidget.style.WidgetStyle;
import org.quadarix.gnotes.scrollwidget.util.WidgetConfigLoader;

public class WidgetDataProvider extends ContentProvider {
  public static final Uri CONTENT_URI = Uri.parse("content://org.quadarix.gnotes.provider");
  public static final Uri
      ITEM_URI = WidgetDataProvider.CONTENT_URI.buildUpon().appendEncodedPath("item").build();

  /**
   * The context is cached once, on the first onCreate.
   */
  private Context context = null;

  @Override
  public boolean onCreate() {
    if (this.context == null) {
      this.context = getContext();
    }
    return false;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {

    List<String> paths = uri.getPathSegments();
    // The last path segment must be the widget id. For example, .../item/42 gives 42, and a
    // non-numeric segment throws NumberFormatException.
    int widgetId = Integer.parseInt(paths.get(paths.size() - 1));
    String selectionCondition;
    String[] selectionValue;

    WidgetStyle widgetStyle = WidgetConfigLoader.loadConfig(widgetId);
    long userId = widgetStyle.getUserId();
    long folderId = widgetStyle.getFolderId();
    int sortBy = widgetStyle.getViewMode();

    Cursor cursor = null;
    // A widget saved for a different account than the one now active gets no cursor.
    if (userId != GNotesApplication.getInstance().getAccountId()) {
      return null;
    }

    StringBuffer selectionSb = new StringBuffer();
    List<String> selectionValueList = new ArrayList<String>();
    // Folder id 0 means all notes except those whose folder_id matches an id from AppLock. For
    // example, ids 7 and 9 give "Note.folder_id <> ? and Note.folder_id <> ?" with arguments "7"
    // and "9"; an empty list adds no filter.
    if (folderId == 0) {
      // exclude notes whose folder id is in the returned list
      AppLock appLock = AppLock.getInstance();

      List<Long> unlockedNoteIds = appLock.getUnlockedNoteIds();
      int unlockedNoteSize = unlockedNoteIds.size();
      long unlockedNoteId = 0;
      for (int i = 0; i < unlockedNoteSize; i++) {
        unlockedNoteId = unlockedNoteIds.get(i);
        if (!TextUtils.isEmpty(selectionSb.toString())) {
          selectionSb.append(" and ");
        }

        selectionSb.append(" Note.folder_id");
        selectionSb.append(" <> ? ");
        selectionValueList.add(String.valueOf(unlockedNoteId));
      }
    } else if (folderId == -1) {
      if (!TextUtils.isEmpty(selectionSb.toString())) {
        selectionSb.append(" and ");
      }

      selectionSb.append(" Note.folder_id <= 0 ");
    } else {
      // for custom folders
      Folder2 folder = Folder2.findById(folderId, userId, GNotesApplication.getInstance().getDatabase());

      if (folder == null) {
        return null;
      }

      if (!TextUtils.isEmpty(selectionSb.toString())) {
        selectionSb.append(" and ");
      }

      selectionSb.append(" Note.folder_id = ?");
      selectionValueList.add("" + folder.rowId);
    }

    // The argument list is copied into the array form the query needs, in the same order as the
    // placeholders.
    String[] selectionValueResult = new String[selectionValueList.size()];
    int valueSize = selectionValueList.size();
    for (int i = 0; i < valueSize; i++) {
      selectionValueResult[i] = selectionValueList.get(i);
    }

    String sortByString;

    // The view-mode value picks the ordering: 1 and 2 sort by creation time, 3 and 4 by
    // modification time, 5 and 6 by content, ascending then descending. Any other value falls back
    // to newest modified first, the same as 4.
    switch (sortBy) {
      case 1:
        sortByString = " Note.created_time COLLATE LOCALIZED asc ";
        break;

      case 2:
        sortByString = " Note.created_time COLLATE LOCALIZED desc ";
        break;

      case 3:
        sortByString = " Note.modified_time COLLATE LOCALIZED asc ";
        break;

      case 4:
        sortByString = " Note.modified_time COLLATE LOCALIZED desc ";
        break;

      case 5:
        sortByString = " Note.content COLLATE LOCALIZED asc ";
        break;

      case 6:
        sortByString = " Note.content COLLATE LOCALIZED desc ";
        break;

      default:
        sortByString = " Note.modified_time COLLATE LOCALIZED desc ";
        break;
    }

    // Both are empty only for folder id 0 with no ids from AppLock, so null selection and
    // arguments query all of the user's notes.
    if (selectionValueResult.length == 0 && selectionSb.length() == 0) {
      cursor = Note2.queryCursor(userId, null,
          null, sortByString, GNotesApplication.getInstance().getDatabase());
    } else {
      selectionCondition = selectionSb.toString();
      selectionValue = selectionValueResult;
      cursor = Note2.queryCursor(userId, selectionCondition,
          selectionValue, sortByString, GNotesApplication.getInstance().getDatabase());
    }

    return cursor;
  }

}
