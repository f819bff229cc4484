/*
 * Keeps one profile row per user in the "UserInfo" table, found by user_id. The pro type is stored
 * as a ProType ordinal, the expiry as epoch milliseconds with 0 for none, and the enabled flag as
 * a BooleanType ordinal. queryUserInfos converts these back. The single-column readers return a
 * fixed fallback when the user has no row: null, -1, "" or true, and false for isPremium.
 */
package org.quadarix.gnotes.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quadarix.gnotes.constants.BooleanType;
import org.quadarix.gnotes.constants.ProType;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.ProfileColumn;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.attachment.ProAccount;

public final class UserInfoDao extends BaseDao {

  /**
   * Column order comes from ProfileColumn.values(), and queryUserInfos relies on it when it reads
   * columns by ordinal.
   */
  public static final TableDef userInfoTable = new TableDef("UserInfo", ProfileColumn.values());

  /**
   * Takes the database helper as a parameter, unlike TagDao, which gets it from the application.
   */
  public UserInfoDao(GNotesDatabaseHelper helper) {
    super(helper);
  }

  /**
   * Returns the first matching row, or null when the user has no profile; if several rows share a
   * user_id, which one comes first is not fixed.
   */
  public ProAccount findByUser(final long userId) {
    final String whereClause = ProfileColumn.user_id.name() + " = ?";
    final String[] selectionArgs = new String[]{String.valueOf(userId)};
    final List<ProAccount> result = queryUserInfos(whereClause, selectionArgs);
    return result.isEmpty() ? null : result.get(0);
  }

  public ProAccount insert(ProAccount account) {
    ContentValues values = new ContentValues();
    values.put(ProfileColumn.user_id.name(), account.getUserId());
    values.put(ProfileColumn.user_code.name(), account.getName());
    values.put(ProfileColumn.pro_type.name(), account.getProType().ordinal());
    Date expireDate = account.getExpireDate();
    // A missing expiry is written as 0, and queryUserInfos turns only values above 0 back into a
    // Date. For example, null is written as 0 and read back as null, while 1000 is read back as
    // new Date(1000).
    if (expireDate == null) {
      values.put(ProfileColumn.pro_end_time.name(), 0L);
    }
    else {
      values.put(ProfileColumn.pro_end_time.name(), expireDate.getTime());
    }
    values.put(ProfileColumn.subscribe_type.name(), account.getAccountId());
    values.put(ProfileColumn.need_subscribe.name(),
        account.isEnabled() ? BooleanType.TRUE.ordinal() : BooleanType.FALSE.ordinal()
    );
    values.put(ProfileColumn.subscribe_Freq.name(), account.getNickname());
    account.setUserId(userInfoTable.insertRow(values, helper));
    return account;
  }

  /**
   * Rewrites every profile field except user_id and avatar. It returns false when no row exists
   * for the user, so a new profile has to go through insert instead.
   */
  public boolean updateProfile(ProAccount account) {
    ContentValues values = new ContentValues();
    values.put(ProfileColumn.user_code.name(), account.getName());
    values.put(ProfileColumn.pro_type.name(), account.getProType().ordinal());
    Date expireDate = account.getExpireDate();
    if (expireDate == null) {
      values.put(ProfileColumn.pro_end_time.name(), 0L);
    }
    else {
      values.put(ProfileColumn.pro_end_time.name(), expireDate.getTime());
    }
    values.put(ProfileColumn.subscribe_type.name(), account.getAccountId());
    values.put(ProfileColumn.need_subscribe.name(),
        account.isEnabled() ? BooleanType.TRUE.ordinal() : BooleanType.FALSE.ordinal()
    );
    values.put(ProfileColumn.subscribe_Freq.name(), account.getNickname());
    final String whereClause = ProfileColumn.user_id.name() + " = ?";
    final String[] selectionArgs = new String[]{account.getUserId() + ""};
    return userInfoTable.updateRows(values, whereClause, selectionArgs, helper) > 0;
  }

  /**
   * False both for a non-premium row and when the user has no row; true only when the stored
   * ordinal equals PREMIUM.
   */
  public boolean isPremium(long userId) {
    final String whereClause = ProfileColumn.user_id.name() + " = ?";
    final String[] selectionArgs = new String[]{String.valueOf(userId)};
    Cursor cursor = null;
    try {
      cursor = userInfoTable
          .queryColumns(new String[]{ProfileColumn.pro_type.name()}, whereClause, selectionArgs,
              helper
          );
      return cursor != null && cursor.moveToFirst() &&
             cursor.getInt(0) == ProType.PREMIUM.ordinal();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns -1 when no row exists, which keeps it distinct from 0, the value stored for "no
   * expiry".
   */
  public long getProEndTime(long userId) {
    final String whereClause = ProfileColumn.user_id.name() + " = ?";
    final String[] selectionArgs = new String[]{String.valueOf(userId)};
    Cursor cursor = null;
    try {
      cursor = userInfoTable
          .queryColumns(new String[]{ProfileColumn.pro_end_time.name()}, whereClause,
              selectionArgs, helper
          );
      if (cursor == null) {
        return -1;
      }
      if (!cursor.moveToFirst()) {
        return -1;
      }
      return cursor.getLong(0);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Builds one ProAccount per row and returns an empty list rather than null when nothing matches;
   * the cursor is always closed.
   */
  private List<ProAccount> queryUserInfos(final String whereClause, final String[] selectionArgs) {
    Cursor cursor = null;
    List<ProAccount> result = new ArrayList<ProAccount>();
    try {
      cursor = userInfoTable.queryWithSelection(whereClause, selectionArgs, helper);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          ProAccount account = new ProAccount();
          account.setId(cursor.getLong(ProfileColumn._id.ordinal()));
          account.setUserId(cursor.getLong(ProfileColumn.user_id.ordinal()));
          account.setName(cursor.getString(ProfileColumn.user_code.ordinal()));
          account.setProType(ProType.valueOf(cursor.getInt(ProfileColumn.pro_type.ordinal())));
          long endTime = cursor.getLong(ProfileColumn.pro_end_time.ordinal());
          // Values of 0 or below leave the expiry unset, mirroring how insert and updateProfile
          // write null as 0.
          if (endTime > 0) {
            account.setExpireDate(new Date(endTime));
          }
          account.setAccountId(cursor.getString(ProfileColumn.subscribe_type.ordinal()));
          account.setEnabled(cursor.getInt(ProfileColumn.need_subscribe.ordinal()) > 0);
          account.setNickname(cursor.getString(ProfileColumn.subscribe_Freq.ordinal()));
          result.add(account);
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
   * Changes only the avatar column and reports whether any row was updated, so a user with no
   * profile row gets false.
   */
  public boolean updateAvatar(final long userId, final String avatarSid) {
    final ContentValues values = new ContentValues();
    values.put(ProfileColumn.avatar.name(), avatarSid);
    final String whereClause = ProfileColumn.user_id.name() + " = ?";
    final String[] selectionArgs = new String[]{String.valueOf(userId)};
    return userInfoTable.updateRows(values, whereClause, selectionArgs, helper) > 0;
  }

  /**
   * Gives "" when the user has no row. Cursor.getString returns null for a NULL column, so an
   * existing row with no avatar gives null instead.
   */
  public String getAvatar(final long userId) {
    final String whereClause = ProfileColumn.user_id.name() + " = ?";
    final String[] selectionArgs = new String[]{String.valueOf(userId)};
    Cursor cursor = null;
    try {
      cursor = userInfoTable
          .queryColumns(new String[]{ProfileColumn.avatar.name()}, whereClause, selectionArgs,
              helper
          );
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getString(0);
      }
      return "";
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Defaults to true when the user has no row; otherwise true only when the stored value equals
   * the TRUE ordinal.
   */
  public boolean needsSubscribe(final long userId) {
    final String whereClause = ProfileColumn.user_id.name() + " = ?";
    final String[] selectionArgs = new String[]{String.valueOf(userId)};
    Cursor cursor = null;
    try {
      cursor = userInfoTable
          .queryColumns(new String[]{ProfileColumn.need_subscribe.name()}, whereClause,
              selectionArgs, helper
          );
      if (cursor == null) {
        return true;
      }
      if (!cursor.moveToFirst()) {
        return true;
      }
      return cursor.getInt(0) == BooleanType.TRUE.ordinal();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
