/*
 * Reads and writes tag rows in the "Tags" table for one user at a time, building each WHERE clause
 * with "?" placeholders and handing it, with its arguments, to the shared TableDef helpers.
 * Row-returning queries go through queryTags or their own cursor loop and are turned into Tag2
 * objects by fromCursor, which reads columns by TagColumn ordinal. Sync state lives in two integer
 * columns: _deleted is 0 for live tags and 2 for soft-deleted ones, and _status is 2 once synced.
 * markDeleted sets _status to 1, updateEtag sets it to 2 and resetSid sets it to 0. A soft-deleted
 * tag stays in the table until its status reaches 2 and purgeDeleted removes it.
 */
package org.quadarix.gnotes.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.data.TagColumn;
import org.quadarix.gnotes.util.EmailAddressUtils;
import org.quadarix.gnotes.util.SqlClauseBuilder;
import org.quadarix.gnotes.util.TextHelper;

public final class TagDao extends BaseDao {

  /**
   * Table definition shared by every query here; passes TagColumn.values() so the enum order
   * defines the column list that fromCursor's ordinals index into.
   */
  public static final TableDef tagTable = new TableDef("Tags", TagColumn.values());

  public TagDao() {
    // Uses the application-wide database object rather than taking a helper as a parameter, so
    // every TagDao instance works on the same database.
    super(GNotesApplication.getInstance().getDatabase());
  }

  /**
   * Returns the live tag with this id only if it also belongs to userId; a soft-deleted row
   * (_deleted = 2) or another user's row gives null.
   */
  public Tag2 findByUserAndId(final long userId, final long tagId) {
    final StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" =? and ")
        .append(TagColumn._deleted.name())
        .append(" =? and ")
        .append(TagColumn._id.name())
        .append(" =?");
    final String whereClause = builder.toString();
    final String[] selectionArgs =
        new String[]{String.valueOf(userId), "0", String.valueOf(tagId)};
    final List<Tag2> result = queryTags(whereClause, selectionArgs);
    return result.isEmpty() ? null : result.get(0);
  }

  /**
   * Runs the selection sorted by name and never returns null: no match, or a null cursor, gives an
   * empty list. The finally block closes the cursor even if reading a row throws.
   */
  private List<Tag2> queryTags(final String selection, final String[] selectionArgs) {
    Cursor cursor = null;
    try {
      final List<Tag2> result = new ArrayList<Tag2>();
      cursor = tagTable.queryOrdered(
          selection,
          selectionArgs,
          TagColumn.name.name() + " COLLATE LOCALIZED asc",
          helper
      );
      if (cursor != null && cursor.moveToFirst()) {
        do {
          final Tag2 tag = fromCursor(cursor);
          result.add(tag);
        } while (cursor.moveToNext());
      }
      return result;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Lists every live tag of the user in name order; soft-deleted tags are filtered out by the "0"
   * argument.
   */
  public List<Tag2> listByUser(final long userId) {
    final StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" =? and ")
        .append(TagColumn._deleted.name())
        .append(" =?");
    final String whereClause = builder.toString();
    final String[] selectionArgs = new String[]{String.valueOf(userId), "0"};
    return queryTags(whereClause, selectionArgs);
  }

  /**
   * Assumes the cursor holds all table columns in TagColumn declaration order, since each getter
   * uses the enum ordinal as the column index.
   */
  private static Tag2 fromCursor(final Cursor c) {
    final Tag2 tag = new Tag2();
    tag.setId(c.getLong(TagColumn._id.ordinal()));
    tag.setUserId(c.getLong(TagColumn.user_id.ordinal()));
    tag.setSid(c.getString(TagColumn.sid.ordinal()));
    tag.setName(c.getString(TagColumn.name.ordinal()));
    tag.setETag(c.getString(TagColumn.etag.ordinal()));
    // Only the value 2 counts as deleted; 0, or any other value, maps to false.
    tag.setDeleted(c.getInt(TagColumn._deleted.ordinal()) == 2);
    // Status is copied as the raw integer so callers can compare it with 0, 1 or 2.
    tag.setStatus(c.getInt(TagColumn._status.ordinal()));
    return tag;
  }

  /**
   * count(*) yields one row, so the first column of the first row is the number of live tags; a
   * null cursor gives 0.
   */
  public int countByUser(final long userId) {
    String where = TagColumn.user_id.name() + " = ? and " + TagColumn._deleted.name() + " = ?";
    Cursor cursor = null;
    try {
      String[] args = new String[]{String.valueOf(userId), "0"};
      cursor = tagTable.queryColumns(new String[]{"count(*)"}, where, args, helper);
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getInt(0);
      }
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Matches the exact name with no _deleted filter, so a soft-deleted tag with the same name still
   * makes this return true.
   */
  public boolean existsByName(String tagName, long userId) {
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn.name.name())
        .append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(userId), tagName};
    Cursor cursor = null;
    try {
      cursor = tagTable.queryColumns(new String[]{"count(*)"}, where, args, helper);
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getInt(0) > 0;
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }

  /**
   * Updates by primary key alone, with no user check; the caller chooses the status value to
   * store.
   */
  public void updateNameAndStatus(final long id, final String name, final int serverStatus) {
    ContentValues values = new ContentValues();
    values.put(TagColumn.name.name(), name);
    values.put(TagColumn._status.name(), serverStatus);
    String where = TagColumn._id.name() + " = ?";
    String[] args = new String[]{String.valueOf(id)};
    tagTable.updateRows(values, where, args, helper);
  }

  /**
   * Soft delete: the row stays and gets _deleted = 2 and _status = 1, so listNotSynced (status <>
   * 2) picks it up. Once updateEtag sets status 2, listPendingDeleteIds and purgeDeleted can find
   * it.
   */
  public void markDeleted(final long id) {
    ContentValues values = new ContentValues();
    values.put(TagColumn._deleted.name(), 2);
    values.put(TagColumn._status.name(), 1);
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn._id.name()).append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(id)};
    tagTable.updateRows(values, where, args, helper);
  }

  /**
   * Removes the row at once through raw SQL, skipping the soft-delete states. Because id is a
   * long, the concatenated clause holds only digits, e.g. "_id = 42".
   */
  public void deleteById(final long id) {
    String sqlString = "DELETE from " +
                       tagTable.getTableName() +
                       " where " +
                       TagColumn._id.name() +
                       " = " +
                       id;
    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL(sqlString);
  }

  /**
   * Writes no _deleted or _id value, so the table's own defaults apply. The id returned by
   * insertRow is stored back on the same Tag2, which is then returned.
   */
  public Tag2 insert(Tag2 tag) {
    ContentValues values = new ContentValues();
    values.put(TagColumn.sid.name(), tag.getSid());
    values.put(TagColumn.user_id.name(), tag.getUserId());
    values.put(TagColumn.name.name(), tag.getName());
    values.put(TagColumn.etag.name(), tag.getETag());
    values.put(TagColumn._status.name(), tag.getStatus());
    tag.setId(tagTable.insertRow(values, helper));
    return tag;
  }

  /**
   * Adds an IN list of the ids after the user and _deleted filters; only those two placeholders
   * take bound arguments. Soft-deleted ids are left out of the result.
   */
  public List<Tag2> listByIds(long userId, List<Long> tagIds) {
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn._deleted.name())
        .append(" = ?");
    SqlClauseBuilder.appendInLongs(builder, TagColumn._id.getQualifiedName(), tagIds);
    String selection = builder.toString();
    String[] selectionArgs = new String[]{String.valueOf(userId), "0"};
    return queryTags(selection, selectionArgs);
  }

  /**
   * Substring match: for searchText "ab" the clause ends in name like '%ab%'. The text is put into
   * the SQL literal after quote escaping, not bound as an argument. There is no _deleted filter,
   * so soft-deleted tags can match.
   */
  public List<Tag2> searchByName(final long userId, final String searchText) {
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn.name.name())
        .append(" like '%")
        .append(TextHelper.escapeSqlQuotes(searchText))
        .append("%'");
    String selection = builder.toString();
    String[] selectionArgs = new String[]{String.valueOf(userId)};
    return queryTags(selection, selectionArgs);
  }

  /**
   * Every row whose _status is not 2, soft-deleted ones included, so pending renames, new tags and
   * pending deletions all come back.
   */
  public List<Tag2> listNotSynced(long userId) {
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn._status.name())
        .append(" <> ?");
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(userId), String.valueOf(2)};
    return queryTags(where, args);
  }

  /**
   * Finds the row by server sid and user, not by local id, stores the new etag and marks it synced
   * with status 2.
   */
  public void updateEtag(final String tagEtag, final String tagSid, final long userId) {
    ContentValues values = new ContentValues();
    values.put(TagColumn.etag.name(), tagEtag);
    values.put(TagColumn._status.name(), 2);
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.sid.name())
        .append(" = ? and ")
        .append(TagColumn.user_id.name())
        .append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{tagSid, String.valueOf(userId)};
    tagTable.updateRows(values, where, args, helper);
  }

  /**
   * Gives the matching row a freshly generated sid and sets status 0, so the next listNotSynced
   * call returns it again.
   */
  public void resetSid(final String currSid, final long userId) {
    ContentValues values = new ContentValues();
    values.put(TagColumn.sid.name(), EmailAddressUtils.newId());
    values.put(TagColumn._status.name(), 0);
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.sid.name())
        .append(" = ? and ")
        .append(TagColumn.user_id.name())
        .append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{currSid, String.valueOf(userId)};
    tagTable.updateRows(values, where, args, helper);
  }

  /**
   * Keys the map by sid, not etag, and takes only rows whose etag is set, soft-deleted ones
   * included. If two rows share a sid, the one read later replaces the earlier one.
   */
  public Map<String, Tag2> mapByEtag(final long userId) {
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn.etag.name())
        .append(" NOT NULL");
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(userId)};
    Map<String, Tag2> result = new HashMap<String, Tag2>();
    Cursor cursor = null;
    try {
      cursor = tagTable.queryWithSelection(where, args, helper);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          Tag2 tag = fromCursor(cursor);
          result.put(tag.getSid(), tag);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Overwrites sid, name, etag and status by local id; user_id and _deleted keep their stored
   * values.
   */
  public void updateTag(final Tag2 tag) {
    ContentValues values = new ContentValues();
    values.put(TagColumn.sid.name(), tag.getSid());
    values.put(TagColumn.name.name(), tag.getName());
    values.put(TagColumn.etag.name(), tag.getETag());
    values.put(TagColumn._status.name(), tag.getStatus());
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn._id.name()).append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{tag.getId() + ""};
    tagTable.updateRows(values, where, args, helper);
  }

  /**
   * Reads only _id and sid, so the loop uses indexes 0 and 1 in that projection order. Ids with no
   * row for this user are simply absent from the map, and soft-deleted rows are not excluded.
   */
  public Map<Long, String> mapIdToSid(final long userId, final List<Long> tagIds) {
    final Map<Long, String> result = new HashMap<Long, String>();
    final StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name()).append(" = ? ");
    SqlClauseBuilder.appendInLongs(builder, TagColumn._id.getQualifiedName(), tagIds);
    final String whereClause = builder.toString();
    final String[] selectionArgs = new String[]{String.valueOf(userId)};
    Cursor cursor = null;
    try {
      cursor = tagTable
          .queryColumns(new String[]{TagColumn._id.name(), TagColumn.sid.name()}, whereClause,
              selectionArgs, helper
          );
      if (cursor != null && cursor.moveToFirst()) {
        do {
          final long tagId = cursor.getLong(0);
          final String tagSid = cursor.getString(1);
          result.put(tagId, tagSid);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Reverse of mapIdToSid: sids with no matching row for the user do not appear, so callers must
   * check for missing keys.
   */
  public Map<String, Long> mapSidToId(final long userId, final Set<String> tagSids) {
    final Map<String, Long> result = new HashMap<String, Long>();
    final StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name()).append(" = ? ");
    SqlClauseBuilder.appendInStrings(builder, TagColumn.sid.getQualifiedName(), tagSids);
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(userId)};
    Cursor cursor = null;
    try {
      cursor = tagTable.queryColumns(
          new String[]{TagColumn._id.name(), TagColumn.sid.name()}, where, args, helper);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          long id = cursor.getLong(0);
          String sid = cursor.getString(1);
          result.put(sid, id);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Uses the same filter as purgeDeleted (_deleted = 2 and _status = 2), so if nothing changes
   * between the two calls, these ids are exactly the rows purgeDeleted removes.
   */
  public List<Long> listPendingDeleteIds(final long userId) {
    final List<Long> result = new ArrayList<Long>();
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn._deleted.name())
        .append(" = ? and ")
        .append(TagColumn._status.name())
        .append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(userId), String.valueOf(2), String.valueOf(2)};
    Cursor cursor = null;
    try {
      cursor =
          tagTable.queryColumns(new String[]{TagColumn._id.name()}, where, args, helper);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          result.add(cursor.getLong(0));
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Deletes the user's tags that are marked deleted (_deleted = 2) and
   * already synced (_status = 2).
   */
  public void purgeDeleted(final long userId) {
    // Passes 2 for both _deleted and _status, matching the arguments in listPendingDeleteIds.
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn._deleted.name())
        .append(" = ? and ")
        .append(TagColumn._status.name())
        .append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(userId), String.valueOf(2), String.valueOf(2)};
    tagTable.deleteRows(where, args, helper);
  }

  /**
   * Keys the user's live tags by local id; the ids come from the primary key, so no entry is
   * overwritten.
   */
  public Map<Long, Tag2> mapById(long userId) {
    Map<Long, Tag2> map = new HashMap<Long, Tag2>();
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn._deleted.name())
        .append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(userId), "0"};
    Cursor cursor = null;
    try {
      cursor = tagTable.queryWithSelection(where, args, helper);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          Tag2 entity = fromCursor(cursor);
          map.put(entity.getId(), entity);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return map;
  }

  /**
   * Moves every row stored with user_id 0 to the given user. Runs through updateRowsRaw, unlike
   * the other updates in this class.
   */
  public void claimOrphans(long userId) {
    ContentValues values = new ContentValues();
    values.put(TagColumn.user_id.name(), userId);
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name()).append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{"0"};
    tagTable.updateRowsRaw(values, where, args, helper);
  }

  /**
   * Keys the user's live tags by name. When two live tags share a name, the one read later wins,
   * and the query sets no row order.
   */
  public Map<String, Tag2> mapByName(long userId) {
    Map<String, Tag2> map = new HashMap<String, Tag2>();
    StringBuilder builder = new StringBuilder();
    builder.append(TagColumn.user_id.name())
        .append(" = ? and ")
        .append(TagColumn._deleted.name())
        .append(" = ?");
    String where = builder.toString();
    String[] args = new String[]{String.valueOf(userId), "0"};
    Cursor cursor = null;
    try {
      cursor = tagTable.queryWithSelection(where, args, helper);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          Tag2 entity = fromCursor(cursor);
          map.put(entity.getName(), entity);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return map;
  }
}
