/*
 * Holds the sync fields that synced records such as ChecklistItem share, and derives sync state
 * from them. The derived states come from combinations of status, the deleted flag and the
 * server-backed test.
 */
package org.quadarix.gnotes.attachment;

import android.text.TextUtils;

import java.io.Serializable;

public class SyncMetadata implements Serializable {
    public String sid;
    public long modifiedTime;
    public long createdTime;

    /**
     * status of the object - client side reference
     */
    public int status;

    /**
     * deleted = 0: not deleted, deleted = 1: marked deleted, deleted = 2: deleted
     */
    public int deleted;

    public String etag;

    public SyncMetadata() {}

    public SyncMetadata(SyncMetadata otherMeta) {
        this.sid = otherMeta.sid;
        this.modifiedTime = otherMeta.modifiedTime;
        this.createdTime = otherMeta.createdTime;
        this.status = otherMeta.status;
        this.deleted = otherMeta.deleted;
        this.etag = otherMeta.etag;
    }

    /**
     * For example, deleted 0 and status 1 with an empty etag gives true, while the same values
     * with both etag and sid set give false.
     */
    public final boolean isLocalOnly() {
        return deleted == 0 && (status == 0 || (status == 1 && !isServerBacked()));
    }

    public final boolean needsDelete() {
        return isServerBacked() && status != 2 && deleted == 2;
    }

    public final boolean needsMarkedDelete() {
        return isServerBacked() && status != 2 && deleted == 1;
    }

    /**
     * Null and empty strings both count as missing, so both etag and sid must have text.
     */
    public boolean isServerBacked() {
        return !TextUtils.isEmpty(etag) && !TextUtils.isEmpty(sid);
    }

}
