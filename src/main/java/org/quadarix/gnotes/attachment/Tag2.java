/*
 * Holds a tag's local id, user, sid, name, eTag, deleted flag and status, and works out from them
 * whether the tag is synced or still needs syncing. Status 1 with a non-empty eTag counts as
 * synced. Status 0, or status 1 without an eTag, counts as needing sync. A deleted tag is neither.
 */
package org.quadarix.gnotes.attachment;

import android.text.TextUtils;

public final class Tag2 {

    private long id;
    private long userId;
    private String sid;
    private String name;
    private String eTag;
    private boolean deleted;
    private int status;

    public final boolean isSynced() {
        return !deleted && hasETag() && status == 1;
    }

    public Tag2() {
        deleted = false;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final String getSid() {
        return sid;
    }

    public final void setSid(String sid) {
        this.sid = sid;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getETag() {
        return eTag;
    }

    public final void setETag(String eTag) {
        this.eTag = eTag;
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Null and empty strings both count as having no eTag, because TextUtils.isEmpty treats them
     * alike.
     */
    public final boolean hasETag() {
        return !TextUtils.isEmpty(eTag);
    }

    @Override
    public final String toString() {
        return "Tag{"
                + "id=" + id
                + ", userId=" + userId
                + ", sid='" + sid + '\''
                + ", name='" + name + '\''
                + ", eTag='" + eTag + '\''
                + ", deleted=" + deleted
                + ", status=" + status
                + '}';
    }

    /**
     * Example: status 1 with a null eTag makes needsSync true and isSynced false. Status 2 makes
     * both false whatever the eTag holds.
     */
    public final boolean needsSync() {
        return !deleted && (
                status == 0
                        || (status == 1 && !hasETag()));
    }

    /**
     * Copies every field. The String fields are immutable, so sharing them leaves the two tags
     * independent.
     */
    public Tag2(Tag2 tag) {
        this.id = tag.id;
        this.userId = tag.userId;
        this.sid = tag.sid;
        this.name = tag.name;
        this.eTag = tag.eTag;
        this.deleted = tag.deleted;
        this.status = tag.status;
    }
}
