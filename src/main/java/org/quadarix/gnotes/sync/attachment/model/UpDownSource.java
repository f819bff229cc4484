/*
 * Names the attachment a job transfers by copying its numeric id and its sid from an Attachment2
 * at construction.
 */
package org.quadarix.gnotes.sync.attachment.model;

import org.quadarix.gnotes.attachment.Attachment2;

public class UpDownSource {
    private long attachId;
    private String attachSid;

    public UpDownSource(Attachment2 attachment2) {
        this.attachId = attachment2.attachmentId;
        this.attachSid = attachment2.sid;
    }

    public long getAttachId() {
        return attachId;
    }

    public String getAttachSid() {
        return attachSid;
    }

    /**
     * The id is fixed, but the sid can change. FileUpDownJobExecutor.finish removes the map entry
     * under the current sid, so changing it changes which entry is dropped.
     */
    public void setAttachSid(String attachSid) {
        this.attachSid = attachSid;
    }
}
