/*
 * Callback for changes to a note's attachments: remove, insert or update a single Attachment2.
 */
package org.quadarix.gnotes.framework.view.detail;

import org.quadarix.gnotes.attachment.Attachment2;

public interface DetailItemCallback {

    void removeItem(Attachment2 item);

    void insertItem(Attachment2 item);

    void updateItem(Attachment2 item);

}
