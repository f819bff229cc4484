/*
 * Orders attachments by modifiedTime, newest first: 200 against 100 gives -1, so the one at 200
 * sorts ahead; equal times give 0.
 */
package org.quadarix.gnotes.util;

import java.util.Comparator;

import org.quadarix.gnotes.attachment.Attachment2;

public final class AttachmentDateComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        Attachment2 a1 = (Attachment2) o1;
        Attachment2 a2 = (Attachment2) o2;
        if (a1.modifiedTime < a2.modifiedTime) {
            return 1;
        }
        return a1.modifiedTime > a2.modifiedTime ? -1 : 0;
    }
}
