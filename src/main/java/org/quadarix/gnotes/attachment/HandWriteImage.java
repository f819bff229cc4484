/*
 * Maps handwriting image records to rows of the HandWrite table and back. insert and update
 * shorten an image path that starts with the external storage directory, so the row keeps only the
 * rest of the path. query rebuilds the full path when the row is read. All reads go through query,
 * sorted by createdTime. deleteByAttachId finds the first row for an attachment, then removes that
 * row and the image file.
 */
package org.quadarix.gnotes.attachment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.data.AttachmentColumn;
import org.quadarix.gnotes.data.AttachmentImageColumn;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.TableDef;

public final class HandWriteImage {

    /**
     * Passes the AttachmentImageColumn set, plus its modifyTime and createdTime columns, to
     * TableDef for the HandWrite table.
     */
    public static final TableDef handWriteTable = new TableDef("HandWrite",
            AttachmentImageColumn.values(), AttachmentImageColumn.modifyTime,
            AttachmentImageColumn.createdTime);
    /**
     * Row key. insert sets it from insertRow's result, and both update's where clause and
     * deleteByAttachId use it.
     */
    public long rowId;
    public long attachId;
    public long imageSize;
    /**
     * Kept as a full path in memory, while the stored column may hold only the part after the
     * external storage directory.
     */
    public String imagePath;

    public static HandWriteImage insert(HandWriteImage handWrite, GNotesDatabaseHelper dbHelper) {
        ContentValues map = new ContentValues();
        String columnValue;

        map.put(AttachmentImageColumn.attachId.name(), handWrite.attachId);
        // Store the path relative to external storage when it lies below it
        String externalPath = Environment.getExternalStorageDirectory() + "";
        // Example: with external storage at /storage/emulated/0, the path
        // /storage/emulated/0/GNotes/a.png is stored as /GNotes/a.png. A path anywhere else is
        // stored unchanged.
        if (handWrite.imagePath.startsWith(externalPath)
                && handWrite.imagePath.length() >= externalPath.length()) {
            columnValue = handWrite.imagePath.substring(externalPath.length(),
                    handWrite.imagePath.length());
        } else {
            columnValue = handWrite.imagePath;
        }
        map.put(AttachmentImageColumn.imagePath.name(), columnValue);
        map.put(AttachmentImageColumn.imageSize.name(), handWrite.imageSize);
        handWrite.rowId = handWriteTable.insertRow(map, dbHelper);

        return handWrite;
    }

    public static boolean update(HandWriteImage handWrite, GNotesDatabaseHelper dbHelper) {
        String columnValue;
        ContentValues map = new ContentValues();
        map.put(AttachmentImageColumn.attachId.name(), handWrite.attachId);
        map.put(AttachmentImageColumn.imageSize.name(), handWrite.imageSize);

        // Uses the same shortening as insert, so a row rewritten here reads back the same way.
        String externalPath = Environment.getExternalStorageDirectory() + "";
        if (handWrite.imagePath.startsWith(externalPath)
                && handWrite.imagePath.length() >= externalPath.length()) {
            columnValue = handWrite.imagePath.substring(externalPath.length(),
                    handWrite.imagePath.length());
        } else {
            columnValue = handWrite.imagePath;
        }

        map.put(AttachmentImageColumn.imagePath.name(), columnValue);

        String selection = AttachmentColumn._id.name() + "=?";
        String[] selectionArgs = new String[]{
                String.valueOf(handWrite.rowId)
        };
        handWriteTable.updateRows(map, selection, selectionArgs, dbHelper);
        return true;
    }

    private static List<HandWriteImage> query(String selection, String[] selectionArgs,
            GNotesDatabaseHelper dbHelper) {
        AppLog.debug("HandWrite", selection);
        List<HandWriteImage> images = new ArrayList<HandWriteImage>();
        Cursor cur = null;

        String tmp;
        try {
            cur = handWriteTable.queryOrdered(selection, selectionArgs,
                    AttachmentImageColumn.createdTime.name(), dbHelper);
            // On an empty cursor isAfterLast is already true, so an empty list is returned.
            cur.moveToFirst();
            while (!cur.isAfterLast()) {

                HandWriteImage item = new HandWriteImage();
                item.rowId = cur.getLong(cur.getColumnIndex(AttachmentImageColumn._id.name()));
                item.attachId = cur.getLong(cur.getColumnIndex(AttachmentImageColumn.attachId
                        .name()));
                tmp = cur.getString(cur.getColumnIndex(AttachmentImageColumn.imagePath.name()));

                // Paths may be stored relative to external storage; rebuild the absolute path
                String root = Environment.getExternalStorageDirectory().toString();
                // Null or empty column values become an empty path instead of being joined to the
                // storage root.
                if (TextUtils.isEmpty(tmp)) {
                    item.imagePath = "";
                } else if (tmp.startsWith(FileConstants.AppFiles.GNOTES_DIR.toString())) {
                    item.imagePath = root + tmp;
                } else {
                    // In any other case the root is prefixed only if the result is an existing
                    // regular file. A path stored in full because it lay outside external storage
                    // is kept as it is.
                    File test = new File(root + tmp);
                    if (test.exists() && test.isFile()) {
                        item.imagePath = root + tmp;
                    } else {
                        item.imagePath = tmp;
                    }
                }
                item.imageSize = cur.getLong(cur.getColumnIndex(AttachmentImageColumn.imageSize
                        .name()));
                images.add(item);
                cur.moveToNext();
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return images;
    }

    public static HandWriteImage findByAttachId(long attachId, GNotesDatabaseHelper dbHelper) {
        String selection = AttachmentImageColumn.attachId.name() + " = ?";
        String[] selectionArgs = {String.valueOf(attachId)};

        List<HandWriteImage> images = HandWriteImage.query(selection, selectionArgs, dbHelper);
        // Several rows may share an attachId. Only the first in createdTime order is returned, or
        // null when none match.
        if (images.size() > 0) {
            return images.get(0);
        } else {
            return null;
        }
    }

    public static boolean deleteByAttachId(long attachId, GNotesDatabaseHelper dbHelper) {
        HandWriteImage images = HandWriteImage.findByAttachId(attachId, dbHelper);
        if (images != null) {
            // The row is deleted before the file. The file deletion result is not checked, and
            // true is returned whether or not a row was found.
            handWriteTable.deleteByColumn(AttachmentImageColumn._id, String.valueOf(images.rowId),
                    dbHelper);
            new File(images.imagePath).delete();
            return true;
        }
        return true;
    }
}
