/*
 * Declares callbacks that report sync progress, attachment uploads and downloads, and the end of
 * applying server changes or posting local changes for one SyncEntity type.
 */
package org.quadarix.gnotes.sync;

import java.util.ArrayList;

import org.quadarix.gnotes.model.SyncEntity;

public interface BatchListener<T extends SyncEntity> {

    void onAttachmentSyncProgress(int total, int current);

    void onProgressCallback(int progress);

    void onDownloadAttachment();

    void onUploadAttachment();

    void finishHandleServerChanged(Class<T> clazz, ArrayList<String> nids);

    void finishPostLocalChanged(Class<T> clazz);

}
