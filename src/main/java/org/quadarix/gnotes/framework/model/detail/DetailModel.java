/*
 * Declares the contract for the model behind a note detail screen and holds no behaviour of its
 * own. An implementation is fed from saved Bundle state or from share, view and edit intents, each
 * reporting through a boolean whether it applied. Edits arrive as typed string values through
 * updateField and end in save or discardChanges. Attachments come back as DetailItem lists, and
 * the note travels as a Parcelable DetailNoteList. getDetailDelegate returns another DetailModel.
 */
package org.quadarix.gnotes.framework.model.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;
import org.quadarix.gnotes.send.ShareData;

public interface DetailModel {
    int getEditMode();

    Note2 createNoteInfo();

    DetailModel getDetailDelegate();

    ActionResult createDetailInfo(boolean force, boolean silent);

    String getNoteContent();

    void reload();

    void saveNoteInfo(Folder2 noteInfo);

    boolean restoreState(Bundle bundle);

    boolean tryHandleActivity(Activity activity);

    boolean handleShareIntent(Intent intent);

    boolean handleViewIntent(Intent intent);

    boolean handleEditIntent(Intent intent);

    void setKind(Kind kind);

    void setFolderId(long folderId);

    long getFolderId();

    void updateField(int type, String value);

    void save();

    void discardChanges();

    boolean isEditable();

    boolean isSupportedType(int type);

    List<DetailItem> getAttachmentList();

    boolean hasUnsavedChanges();

    void deleteAttachment(Attachment2 attachment);

    DetailNoteList getNoteList();

    ShareData getSendHelper();

    List<ChecklistItem> queryDetailItems(
            int type, String text, boolean checked);
}
