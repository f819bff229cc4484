/*
 * Presenter for the note detail screen that sits between a DetailScreenView and a
 * NoteDetailPresenter model, and forwards most calls to one or the other. initNote loads the note
 * from the launching intent or from saved state, and saveAndSync writes it back and starts an
 * automatic sync. Most edit actions call prepareEdit first, so the note is stored before
 * attachments, paint results or reminders use its ids. Deletes go through a DeleteHelper whose
 * callback finishes the screen. Reminder times come back from the picker through ReminderCallback
 * into setReminder.
 */
package org.quadarix.gnotes.framework.drawing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.GNotesPaintActivity;
import org.quadarix.gnotes.NotesListActivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.dialog.DateSelectedListener;
import org.quadarix.gnotes.dialog.DateTimePicker;
import org.quadarix.gnotes.dialog.MoveToFolderDialog;
import org.quadarix.gnotes.framework.model.detail.ActionResult;
import org.quadarix.gnotes.framework.model.detail.DetailModel;
import org.quadarix.gnotes.framework.model.detail.NoteDetailPresenter;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;
import org.quadarix.gnotes.framework.view.detail.DetailScreenView;
import org.quadarix.gnotes.helper.DeleteHelper;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.reminder.ReminderHelper;
import org.quadarix.gnotes.send.ShareHelper;
import org.quadarix.gnotes.send.ShareType;
import org.quadarix.gnotes.service.NoteDetailBuilder;
import org.quadarix.gnotes.sync.SyncHelper;
import org.quadarix.gnotes.sync.prompt.RecommendSyncPrompter;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.widget.GNotesDialog;

public class DetailPresenter {

  private static final String TAG = DetailPresenter.class.getSimpleName();

  DetailModel model;
  DetailScreenView view;
  /**
   * Set in initNote when the launching intent is excluded from recents and carries the note item
   * type; read back through hasReminderFlag.
   */
  private boolean fromReminder = false;
  /**
   * Holds a DetailDeleteCallback that points back to this presenter; closeHelper clears it.
   */
  private DeleteHelper deleteHelper;

  public DetailPresenter(DetailScreenView view) {
    this.view = view;
    this.model = new NoteDetailPresenter();
    deleteHelper = new DeleteHelper(new DetailDeleteCallback(this));
  }

  /**
   * With no saved bundle, the intent action picks the loader: VIEW uses the share-intent handler
   * and shows a toast on failure, INSERT uses the edit-intent handler, and SEND or SEND_MULTIPLE
   * read the host activity. Any other action fails. A failed load starts the notes list, but this
   * activity is not finished here. With a bundle, state is restored instead, and no analytics or
   * reminder handling runs.
   */
  public final boolean initNote(Bundle bundle) {
    boolean success = false;
    if (bundle == null) {
      Intent intent = view.getHostActivity().getIntent();
      String action = intent.getAction();

      if (Intent.ACTION_VIEW.equals(action)) {
        if (model.handleShareIntent(intent)) {
          success = true;
        }
        else {
          Toast.makeText(view.getHostActivity(), R.string.detail_note_not_exist,
                         Toast.LENGTH_SHORT).show();
        }
      }
      else if (Intent.ACTION_INSERT.equals(action)) {
        success = model.handleEditIntent(intent);
      }
      else if (Intent.ACTION_SEND_MULTIPLE.equals(action) ||
               Intent.ACTION_SEND.equals(action)) {
        success = model.tryHandleActivity(view.getHostActivity());
      }

      if (success) {
        // A successful open from a reminder notification clears that notification, using the
        // note's reminder id cast down to int.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0
            && "vnd.android.cursor.item/org.quadarix.gnotes.note".equals(intent.getType())) {
          fromReminder = true;

          Note2 reviseNote = model.createNoteInfo();
          ReminderHelper.clearNotification((int) reviseNote.reminderId);
        }

        // The analytics label combines insert or view, taken from editability, with whether the
        // intent came from the list.
        if (isFromList()) {
          GoogleAnalyticsHelper.sendEvent("note",
                                          "enter",
                                          (model.isEditable()
                                           ? "insert_list"
                                           : "view_list"));
        }
        else {
          GoogleAnalyticsHelper.sendEvent("note",
                                          "enter",
                                          (model.isEditable()
                                           ? "insert_other"
                                           : "view_other"));
        }
      }
      else {
        Activity activity = view.getHostActivity();
        activity.startActivity(new Intent(activity, NotesListActivity.class));
      }
    }
    else {
      success = model.restoreState(bundle);
    }

    return success;
  }

  public final void showNote() {
    view.setEditorSettings(model.createNoteInfo());
  }

  public final void closeHelper() {
    deleteHelper.clearCallback();
  }


  /**
   * Stores the note's reminder id under "notesId", the parcelable note list, and the kind's enum
   * name.
   */
  public final void saveState(Bundle bundle) {
    bundle.putLong("notesId", model.createNoteInfo().reminderId);
    bundle.putParcelable("state_note_list", model.getNoteList());
    bundle.putString("notes_kind", model.createNoteInfo().kind.name());
  }

  /**
   * When isDirty reports true, pending changes are discarded before the model saves; the returned
   * ActionResult flags then pick the sync below.
   */
  public final void saveAndSync(boolean autoSave, boolean savingViewMode) {
    if (isDirty()) {
      discardPendingChanges();
    }

    ActionResult result = model.createDetailInfo(autoSave, savingViewMode);

    // Exactly one automatic sync runs, chosen by saved, then updated, then neither. With no flag
    // set there is no sync and no broadcast.
    if (result.hasAnyFlag()) {
      if (result.isSaved()) {
        SyncHelper.getInstance().syncAutomatic(2);
      }
      else if (result.isUpdated()) {
        SyncHelper.getInstance().syncAutomatic(8);
      }
      else {
        SyncHelper.getInstance().syncAutomatic(4);
      }
      GNotesApplication.getInstance().sendNotesUpdatedBroadcast();

      // After any flagged save, the sync prompter is told the current user changed. An account
      // that is neither local nor pro also gets a pending-sync flag for the pro dialog.
      User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
      RecommendSyncPrompter.getInstance().setUserChanged(user.id);
      if (!GNotesApplication.getInstance().getAccount().isLocalMode() && !ProState.getInstance().isPro()) {
        ProDialogManager.getInstance().setSyncPending(true);
      }
    }
  }

  /**
   * Stores the note first, then opens the paint activity with the attachment id, note id and
   * folder id; the data URI is "custom:" followed by the file type's value. The host receives
   * request code 1020 for hand-writing and 1006 for every other type.
   */
  public final void openPaint(long index, FileType fileType) {
    prepareEdit();
    Intent intent = new Intent(view.getHostActivity(), GNotesPaintActivity.class);
    intent.putExtra("attachment_id", index);
    intent.putExtra("notesId", model.createNoteInfo().noteId);
    intent.putExtra("note_list_id", model.createNoteInfo().folderId);
    intent.putExtra("INTENT_FROM", "GNotesDetailActivity");
    intent.setData(Uri.parse("custom:" + fileType.value()));
    if (fileType == FileType.HAND_WRITE) {
      view.getHostActivity().startActivityForResult(intent, 1020);
    }
    else {
      view.getHostActivity().startActivityForResult(intent, 1006);
    }
  }

  /**
   * Called by openPaint, the attach methods, savePhotoFromCamera, attachNoteId and setReminder, so
   * the note is stored before they use its ids.
   */
  public final void prepareEdit() {
    model.save();
  }

  /**
   * The picker starts from model.getFolderId, which this class also uses as the reminder time (see
   * getReminderTime and setReminder).
   */
  public final void pickDateTime() {
    DateSelectedListener listener = new ReminderCallback(this);
    DateTimePicker.show(model.getFolderId(), listener, view.getHostActivity()
        .getSupportFragmentManager());
  }

  /**
   * Returns the model's handleViewIntent result for the host's current intent; initNote and
   * onDoneClicked branch on it.
   */
  public final boolean isFromList() {
    return model.handleViewIntent(view.getHostActivity().getIntent());
  }


  public final long getNoteId() {
    return model.createNoteInfo().reminderId;
  }

  public final void refreshNote() {
    model.reload();
    view.setDetailData(model.getDetailDelegate());
  }

  /**
   * In edit mode, done only sets status 2 and finishes. In view mode it deletes after
   * confirmation, passing a one-item list when opened from the list and a single id otherwise.
   */
  public final void onDoneClicked() {
    if (model.isEditable()) {
      Note2 reviseNote = model.createNoteInfo();
      reviseNote.status = 2;
      view.finish();
    }
    else {
      if (isFromList()) {
        ArrayList<String> idList = new ArrayList<String>();
        idList.add(model.createNoteInfo().noteId);
        deleteHelper.confirmDeleteAll(view.getHostActivity(), new ArrayList<String>(idList));
      }
      else {
        deleteHelper.confirmDelete(view.getHostActivity(), model.createNoteInfo().noteId);
      }
    }
  }

  /**
   * Builds an info dialog that puts the edit-mode value in the word-number field and shows
   * formatted modified and created times; a time of 0 shows the current time instead.
   */
  public final void showInfoDialog() {
    GNotesDialog d = new GNotesDialog(view.getHostActivity());
    d.setTitle(R.string.detail_title);
    LayoutInflater i = view.getHostActivity().getLayoutInflater();
    View v = i.inflate(R.layout.dialog_note_detail, null);
    TextView wordNumber = (TextView) v.findViewById(R.id.word_number);
    TextView modified = (TextView) v.findViewById(R.id.modified);
    TextView created = (TextView) v.findViewById(R.id.created);
    wordNumber.setText("" + model.getEditMode());
    Note2 note = model.createNoteInfo();
    modified.setText(DateTimeUtils
                         .formatDateTimeMillis(note.modifiedTime == 0 ? System.currentTimeMillis()
                                               : note.modifiedTime));
    created.setText(DateTimeUtils
                        .formatDateTimeMillis(note.createdTime == 0 ? System.currentTimeMillis()
                                              : note.createdTime));

    d.setView(v);
    d.setPositiveButton(android.R.string.ok, null);
    d.show();
  }


  public final void share(ShareType intent) {
    ShareHelper.getInstance().share(view.getHostActivity(), intent, model.getSendHelper());
  }

  public final boolean hasReminderFlag() {
    return fromReminder;
  }

  /**
   * Stores the note first; returns true when AttachmentUtils gives back a non-null attachment for
   * the file.
   */
  public final boolean attachFile(File file) {
    prepareEdit();
    return AttachmentUtils.insertAttachment(file, model.createNoteInfo()) != null;
  }

  public final void attachFiles(ArrayList<String> paths) {
    prepareEdit();
    AttachmentUtils.insertAttachments(view.getHostActivity(), model.createNoteInfo(), paths);
  }


  public final boolean isDirty() {
    return model.createNoteInfo().isChecklist();
  }

  public final void refreshView() {
    view.setDetailData(model.getDetailDelegate());
  }

  public final void removeAttachment(Attachment2 attachment2) {
    model.deleteAttachment(attachment2);
  }

  public final void setKind(Kind kind) {
    model.setKind(kind);
  }

  public final void setTitle(String title) {
    model.createNoteInfo().content = title;
  }

  public final long getReminderTime() {
    return model.getFolderId();
  }

  public final void persistNote() {
    AttachmentUtils.loadAttachments(model.createNoteInfo());
  }

  /**
   * Needs a stored note id; without one it logs and returns false. Otherwise the temporary camera
   * photo is renamed into the note's photo folder under a generated .jpg name and then attached. A
   * failed rename also returns false.
   */
  public final boolean savePhotoFromCamera() {
    boolean result = false;
    prepareEdit();
    if (TextUtils.isEmpty(model.createNoteInfo().noteId)) {
      AppLog.error(TAG, "saveCameraData failed # reviseNote.id is null, note = " + model.createNoteInfo().toString());
    }
    else {
      File dir = AppFiles.getDirByNoteIdAndType(model.createNoteInfo().noteId, FileType.PHOTO);
      File photo = new File(dir, CommonUtils.buildFileName(FileType.PHOTO, ".jpg"));
      File tmp = AppFiles.getTmpPhotoFile();
      if (tmp.renameTo(photo)) {
        result = attachFile(photo);
      }
    }
    return result;
  }

  /**
   * When from is 0 or more, moves the item from index from to index to, stamps it with the current
   * time and the given checked state, and renumbers the list; a negative from only recounts.
   * Returns the count of checked items, e.g. [checked, unchecked, checked] gives 2.
   */
  public final int moveChecklistItem(int from, int to, boolean checked) {
    Note2 reviseNote = model.createNoteInfo();
    int itemsComplete = 0;
    if (from >= 0) {
      List<org.quadarix.gnotes.attachment.ChecklistItem> result = reviseNote.checklist;
      org.quadarix.gnotes.attachment.ChecklistItem item = result.remove(from);
      result.add(to, item);

      item.modifiedTime = System.currentTimeMillis();
      item.checked = checked;
      NoteDetailBuilder.renumberDetails(result);
    }
    for (org.quadarix.gnotes.attachment.ChecklistItem listItem : reviseNote.checklist) {
      if (listItem.checked) {
        itemsComplete++;
      }
    }
    return itemsComplete;
  }

  public final void saveItemOrder() {
    Note2 reviseNote = model.createNoteInfo();
    NoteDetailBuilder.renumberDetails(reviseNote.checklist);
  }

  /**
   * Moves the item at from to index to without renumbering; saveItemOrder renumbers later. Returns
   * false and leaves the list unchanged when from is negative or to is not below the size.
   */
  public final boolean swapItems(int from, int to) {
    Note2 reviseNote = model.createNoteInfo();
    boolean reordered = false;
    List<org.quadarix.gnotes.attachment.ChecklistItem> result = reviseNote.checklist;
    if (from >= 0 && to < result.size()) {
      org.quadarix.gnotes.attachment.ChecklistItem item = result.get(from);
      result.remove(item);
      result.add(to, item);
      reordered = true;
    }
    return reordered;
  }

  public final void discardPendingChanges() {
    model.discardChanges();
  }

  public final void setFolder(Folder2 folder) {
    model.saveNoteInfo(folder);
    view.setSettings(folder);
  }

  /**
   * Passes the note list's folder id to the move-to-folder dialog.
   */
  public final void showMoveToFolder() {
    MoveToFolderDialog.show2(view.getHostActivity(), model.getNoteList().getFolderId());
  }

  public final String getFolderName() {
    return model.getNoteContent();
  }

  /**
   * Stores the note, then hands the view a one-element list that holds the note id.
   */
  public final void attachNoteId() {
    prepareEdit();
    ArrayList<String> list = new ArrayList<String>();
    list.add(model.createNoteInfo().noteId);
    view.setImagePaths(list);
  }

  public final boolean isItemChecked(int position) {
    return model.isSupportedType(position);
  }

  public final void setItemText(int position, String s) {
    model.updateField(position, s);
  }

  public final List<ChecklistItem> getItems(int editMode, String noteContent, boolean noDoing) {
    return model.queryDetailItems(editMode, noteContent, noDoing);
  }

  /**
   * Does nothing when when equals the current getFolderId value. Analytics records delete for 0,
   * add when the current value is 0 or less, and edit otherwise. An allowed time is stored, the
   * note saved and an alarm set under its reminder id. In every branch the final value is then
   * stored again, saved, shown and broadcast.
   */
  public final void setReminder(long when) {
    if (when != model.getFolderId()) {
      GoogleAnalyticsHelper.sendEvent("note",
                                      "reminder",
                                      (when == 0
                                       ? "delete" :
                                       model.getFolderId() <= 0
                                       ? "add"
                                       : "edit"));
      ReminderHelper reminderHelper = new ReminderHelper(view.getHostActivity());
      if (ReminderHelper.canSetReminder(when)) {
        // A new note is stored first, so that its alarm is set under its own reminder id.
        model.setFolderId(when);
        prepareEdit();
        reminderHelper.setReminder(model.createNoteInfo().reminderId, when, 0);
        Toast.makeText(view.getHostActivity(), R.string.remind_set_success, Toast.LENGTH_SHORT)
            .show();
      }
      else {
        // Example: a disallowed time one minute in the past only shows the timeout toast and is
        // still stored below; a disallowed time of 0 clears the alarm instead.
        boolean pastTime = when > 0 && when < System.currentTimeMillis();
        if (pastTime) {
          Toast.makeText(view.getHostActivity(), R.string.remind_set_timeout, Toast.LENGTH_SHORT)
              .show();
        }
        else {
          reminderHelper.clearReminder(model.createNoteInfo().reminderId);
          Toast.makeText(view.getHostActivity(), R.string.remind_clear,
                         Toast.LENGTH_SHORT).show();
          when = 0;
        }
      }
      model.setFolderId(when);
      prepareEdit();
      view.setNoteId(when);
      GNotesApplication.getInstance().sendReminderTimeChangedBroadcast();
    }
  }
}
