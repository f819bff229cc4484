/*
 * Reads and writes rows of the User table. insert and update copy most of the object's fields into
 * the row, and every lookup goes through query. query sorts by _id descending, so the first match
 * has the highest id. The activity column marks the current account: activateUser sets every row
 * to 2, then writes 1 for the chosen user, which is the value findActive selects. Login type
 * numbers decide which lookup applies: 3 in isThirdParty and findIdByLoginInfo, and 1, 2 or 5 in
 * hasRemoteLogin and findRemoteByUserName.
 */
package org.quadarix.gnotes.attachment;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.data.UserColumn;
import org.quadarix.gnotes.util.SqlClauseBuilder;
import org.quadarix.gnotes.util.TextHelper;

public final class User extends SyncMetadata {

    public static final TableDef userTable = new TableDef("User",
            UserColumn.values(), UserColumn.modifyTime, UserColumn.createdTime);


    /**
     * Row key. 0 means the user is not stored yet; createDefault uses that value and deleteById
     * skips it.
     */
    public long id;
    public String domain;
    public String userName;
    public String password;
    /**
     * Filled by query from the modifyTime column; neither insert nor update writes it.
     */
    public long modifyTime;
    /**
     * Filled by query from the createdTime column; neither insert nor update writes it.
     */
    public long createdTime2;
    /**
     * Written by update and updateLastSyncTime but not by insert.
     */
    public long lastSyncTime;
    public int activity;
    public String accessToken;
    public String tokenSecret;
    public String oauthVerifier;
    public int loginType;
    public String remoteUserId;

    /**
     * Stays true until insert succeeds, because insert sets id only when insertRow returns a
     * positive key.
     */
    public final boolean isUnsaved() {
        return id == 0;
    }

    public final boolean isThirdParty() {
        return loginType == 3;
    }

    /**
     * Returns false and leaves id unchanged when insertRow returns 0 or less. last_sync_time is
     * not written here.
     */
    public static boolean insert(User user, GNotesDatabaseHelper dbHelper) {

        ContentValues map = new ContentValues();
        map.put(UserColumn.domain.name(), user.domain);
        map.put(UserColumn.userName.name(), user.userName);
        map.put(UserColumn.password.name(), user.password);
        map.put(UserColumn.access_token.name(), user.accessToken);
        map.put(UserColumn.token_secret.name(), user.tokenSecret);
        map.put(UserColumn.oauth_verifier.name(), user.oauthVerifier);
        map.put(UserColumn.login_type.name(), user.loginType);
        map.put(UserColumn.activity.name(), user.activity);
        map.put(UserColumn.remote_user_id.name(), user.remoteUserId);

        long id = userTable.insertRow(map, dbHelper);
        if (id > 0) {
            user.id = id;
            return true;
        }

        return false;

    }

    /**
     * Rewrites every stored field except the two times read from modifyTime and createdTime,
     * matching the row by id. Returns the count updateRows reports, which is 0 when no row has
     * that id.
     */
    public static long update(User user, GNotesDatabaseHelper dbHelper) {

        ContentValues map = new ContentValues();
        map.put(UserColumn.domain.name(), user.domain);
        map.put(UserColumn.userName.name(), user.userName);
        map.put(UserColumn.password.name(), user.password);
        map.put(UserColumn.access_token.name(), user.accessToken);
        map.put(UserColumn.token_secret.name(), user.tokenSecret);
        map.put(UserColumn.oauth_verifier.name(), user.oauthVerifier);
        map.put(UserColumn.login_type.name(), user.loginType);
        map.put(UserColumn.activity.name(), user.activity);
        map.put(UserColumn.last_sync_time.name(), user.lastSyncTime);
        map.put(UserColumn.remote_user_id.name(), user.remoteUserId);

        String whereClause = UserColumn._id.name() + "=?";
        String[] whereArgs = new String[]{
                "" + user.id
        };

        return userTable.updateRows(map, whereClause, whereArgs, dbHelper);

    }

    public static void resetActivity(GNotesDatabaseHelper dbHelper) {

        // Sets activity to 2 on every row, with no where clause, including the user about to be
        // activated.
        String sql = "update User set " + UserColumn.activity + " = 2";
        dbHelper.getWritableDatabase().execSQL(sql);

    }

    public static long activateUser(User user, GNotesDatabaseHelper dbHelper) {

        if (user == null) {
            return 0;
        }

        // The reset must come first. If it ran after the update, it would set the chosen user back
        // to 2 as well.
        resetActivity(dbHelper);
        user.activity = 1;
        return User.update(user, dbHelper);

    }

    public static long updateLastSyncTime(long id, long time, GNotesDatabaseHelper dbHelper) {

        ContentValues map = new ContentValues();
        map.put(UserColumn.last_sync_time.name(), time);

        String whereClause = UserColumn._id.name() + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(id)
        };

        // Writes only last_sync_time, leaves the other columns as they are, and returns the
        // updated row count.
        return User.userTable.updateRows(map, whereClause, whereArgs, dbHelper);
    }

    public static long findIdByUserName(String userName, String domain, GNotesDatabaseHelper dbHelper) {

        // Returns 0 when TextHelper.isAnyEmpty flags either argument, which is the same value used
        // for no match.
        if (TextHelper.isAnyEmpty(new String[]{
                userName, domain
        })) {
            return 0;
        }

        String selection = "User.userName=? and User.domain=?";
        String[] selectionArgs = new String[]{
                userName, domain
        };
        List<User> items = User.query(selection, selectionArgs, dbHelper);
        // If several rows match, the highest _id wins because query sorts in descending order.
        if (items.size() > 0) {
            return items.get(0).id;
        }
        return 0;
    }

    public static User findById(long id, GNotesDatabaseHelper dbHelper) {
        String selection = "User._id=?";
        String[] selectionArgs = new String[]{
                String.valueOf(id)
        };

        List<User> users = query(selection, selectionArgs, dbHelper);
        if (users.size() > 0) {
            return users.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the highest-id row with activity 1, or null if there is none.
     */
    public static User findActive(GNotesDatabaseHelper dbHelper) {
        String selection = UserColumn.activity.name() + " = ?";
        String[] selectionArgs = new String[]{
                "1"
        };

        List<User> users = User.query(selection, selectionArgs, dbHelper);

        if (users.size() > 0) {
            return users.get(0);
        } else {
            return null;
        }
    }

    private static List<User> query(String selection, String[] selectionArgs,
                                    GNotesDatabaseHelper dbHelper) {

        List<User> users = new ArrayList<User>();
        Cursor cur = null;
        try {
            // Example: if rows with _id 3 and 7 both match, they come back as 7 and then 3.
            cur = User.userTable.queryOrdered(selection, selectionArgs, "User._id desc", dbHelper);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                User item = new User();
                // Columns are looked up by name, so their position in the cursor does not matter.
                item.id = cur.getLong(cur.getColumnIndex(UserColumn._id.name()));
                item.domain = cur.getString(cur.getColumnIndex(UserColumn.domain.name()));
                item.userName = cur.getString(cur.getColumnIndex(UserColumn.userName.name()));
                item.password = cur.getString(cur.getColumnIndex(UserColumn.password.name()));

                item.accessToken = cur.getString(cur.getColumnIndex(UserColumn.access_token
                        .name()));
                item.tokenSecret = cur
                        .getString(cur.getColumnIndex(UserColumn.token_secret.name()));
                item.oauthVerifier = cur.getString(cur.getColumnIndex(UserColumn.oauth_verifier
                        .name()));
                item.loginType = cur.getInt(cur.getColumnIndex(UserColumn.login_type.name()));
                item.activity = cur.getInt(cur.getColumnIndex(UserColumn.activity.name()));
                item.modifyTime = cur
                        .getLong(cur.getColumnIndex(UserColumn.modifyTime.name()));
                item.createdTime2 = cur.getLong(cur.getColumnIndex(UserColumn.createdTime
                        .name()));
                item.lastSyncTime = cur.getLong(cur.getColumnIndex(UserColumn.last_sync_time
                        .name()));
                item.remoteUserId = cur.getString(cur.getColumnIndex(UserColumn.remote_user_id
                        .name()));
                users.add(item);
                cur.moveToNext();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return users;
    }

    public static void deleteById(long id, GNotesDatabaseHelper dbHelper) {
        // Skips id 0, the key of a user that was never inserted.
        if (id != 0) {
            userTable.deleteByColumn(UserColumn._id, String.valueOf(id), dbHelper);
        }
    }

    public static boolean hasUsers(GNotesDatabaseHelper dbHelper) {
        // Loads and builds every row only to check that at least one exists.
        return User.query(null, null, dbHelper).size() > 0;
    }

    /**
     * Builds an unsaved user with id 0, empty strings, loginType 4 and activity 2. isUnsaved is
     * true, while isThirdParty and hasRemoteLogin are false.
     */
    public static User createDefault() {
        User u = new User();
        u.id = 0;
        u.domain = "";
        u.userName = "";
        u.password = "";
        u.accessToken = "";
        u.tokenSecret = "";
        u.oauthVerifier = "";
        u.loginType = 4;
        u.activity = 2;
        return u;
    }

    public static long findIdByLoginInfo(String userName, String domain, String remoteUserId,
                                         GNotesDatabaseHelper dbHelper) {
        if (TextHelper.isAnyEmpty(new String[]{
                userName, domain
        })) {
            return 0;
        }

        StringBuilder selectionBuilder = new StringBuilder();
        // Matches the domain and login type 3, then either the remote id or, for rows with no
        // remote id, the user name.
        selectionBuilder.append(UserColumn.domain.name()).append(" = ? and ")
                .append(UserColumn.login_type.name()).append(" = ? and (")
                .append(UserColumn.remote_user_id.name()).append(" = ? or (")
                .append(UserColumn.remote_user_id.name()).append(" IS NULL and ")
                .append(UserColumn.userName.name()).append(" = ?))");
        // A null remoteUserId is sent as an empty string. Example: domain d, name a and no remote
        // id match rows whose remote_user_id is empty, or rows where it is NULL and userName is a.
        String[] selectionArgs = new String[]{
                domain, "3",
                remoteUserId != null ? remoteUserId : "", userName
        };
        List<User> items = User.query(selectionBuilder.toString(), selectionArgs, dbHelper);
        if (!items.isEmpty()) {
            return items.get(0).id;
        }
        return 0;
    }


    public final boolean hasRemoteLogin() {
        return loginType == 2
                || loginType == 1
                || loginType == 5;
    }

    public static User findRemoteByUserName(String userName, GNotesDatabaseHelper dbHelper) {
        StringBuilder selection = new StringBuilder();
        selection.append(UserColumn.userName.name()).append(" = ?");
        // Adds a login_type condition over 2, 1 and 5, the same set hasRemoteLogin tests.
        SqlClauseBuilder.appendInInts(
            selection,
            UserColumn.login_type.name(),
            new int[]{2, 1, 5});
        List<User> users = User.query(selection.toString(), new String[]{
                userName
        }, dbHelper);
        return users.isEmpty() ? null : users.get(0);
    }

    public static boolean updateAccessToken(long userId, String accessToken,
                                            GNotesDatabaseHelper dbHelper) {
        ContentValues values = new ContentValues();
        values.put(UserColumn.access_token.name(), accessToken);

        String[] whereArgs = new String[]{
                String.valueOf(userId)
        };
        // True when at least one row took the new token; an unknown userId gives false.
        int count = userTable.updateRows(values, UserColumn._id.name() + " = ?", whereArgs,
                dbHelper);
        return count > 0;
    }
}
