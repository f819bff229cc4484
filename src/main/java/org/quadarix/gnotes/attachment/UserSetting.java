/*
 * Updates the lock type of one UserSetting row, matched by id, and reports whether any row
 * changed.
 */
package org.quadarix.gnotes.attachment;

import android.content.ContentValues;

import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.LockColumn;
import org.quadarix.gnotes.data.TableDef;

public final class UserSetting extends SyncMetadata {

    public static final TableDef userSettingTable = new TableDef("UserSetting",
            LockColumn.values(), LockColumn.modifyTime, LockColumn.createdTime);

    public long id;

    /**
     * A plain int; no range is checked before it is written.
     */
    public int lockType;

    /**
     * Only lockType is written. Returns true when updateRows changes at least one row, and false
     * when no row has lock.id.
     */
    public static boolean updateLockType(UserSetting lock, GNotesDatabaseHelper dbHelper) {
        ContentValues map = new ContentValues();
        map.put(LockColumn.lockType.name(), lock.lockType);
        String whereClause = LockColumn._id.name() + "=?";
        String[] whereArgs = new String[]{
               lock.id+""
        };
        return userSettingTable.updateRows(map, whereClause, whereArgs, dbHelper)!=0;
    }
}
